/*
 * Builds one display string from a list of interests.
 */
package com.sydelia.nationfinder.utils;

import com.sydelia.nationfinder.model.item.InterestItem;

import java.util.List;

public class InterestsUtil {

    /**
     * Joins the interest names with ", ", e.g. "Music, Travel".
     */
    public static String generateTextFromInterests(List<InterestItem> interests) {
        StringBuilder builder = new StringBuilder();
        // An empty list gives "", and a null list throws a NullPointerException at the loop.
        for (InterestItem item : interests) {
            // The separator goes before every name except the first, so there is no trailing
            // comma: [Music, Travel, Food] gives "Music, Travel, Food".
            if (builder.length() > 0) {
                builder.append(", ");
            }
            // A null name is appended as the text "null".
            builder.append(item.getName());
        }
        return builder.toString();
    }
}
