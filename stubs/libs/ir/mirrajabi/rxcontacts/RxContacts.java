// Stand-in for ir.mirrajabi:rx-contacts' RxContacts: emits the phone's contacts with their numbers from ContactsContract.
package ir.mirrajabi.rxcontacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;

public class RxContacts {
    public static Observable<Contact> fetch(Context context) {
        ContentResolver resolver = context.getContentResolver();
        return Observable.create(emitter -> {
            Map<Long, Contact> contacts = new LinkedHashMap<>();
            try (Cursor c = resolver.query(Contacts.CONTENT_URI,
                    new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.IN_VISIBLE_GROUP}, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    contacts.put(c.getLong(0), new Contact(c.getString(1), c.getInt(2)));
                }
            }
            try (Cursor c = resolver.query(Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID, Phone.NUMBER}, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    Contact contact = contacts.get(c.getLong(0));
                    if (contact != null && c.getString(1) != null) contact.getPhoneNumbers().add(c.getString(1));
                }
            }
            for (Contact contact : contacts.values()) emitter.onNext(contact);
            emitter.onComplete();
        });
    }
}
