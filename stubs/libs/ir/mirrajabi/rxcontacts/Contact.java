// Stand-in for ir.mirrajabi:rx-contacts' Contact: one phone contact with its numbers.
package ir.mirrajabi.rxcontacts;

import java.util.LinkedHashSet;
import java.util.Set;

public class Contact {
    private final String displayName;
    private final int inVisibleGroup;
    private final Set<String> phoneNumbers = new LinkedHashSet<>();

    Contact(String displayName, int inVisibleGroup) {
        this.displayName = displayName;
        this.inVisibleGroup = inVisibleGroup;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getInVisibleGroup() {
        return inVisibleGroup;
    }

    public Set<String> getPhoneNumbers() {
        return phoneNumbers;
    }
}
