package com.sydelia.nationfinder.utils;

import android.content.Context;

/**
 * Holds the one DataBaseHelper of the process; EmigrantApplication sets it up.
 */
public class HelperFactory {

    private static DataBaseHelper helper;

    public static DataBaseHelper getHelper() {
        return helper;
    }

    public static void setHelper(Context context) {
        helper = new DataBaseHelper(context);
    }
}
