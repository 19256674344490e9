/*
 * Gives subclasses one process-wide PrefHolder over the application's default SharedPreferences,
 * reached through the static get(). PrefHolder has put and get overloads for strings, ints, longs
 * and booleans. Each put opens an editor and commits a single key, and clear wipes the whole file.
 */
package com.sydelia.nationfinder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sydelia.nationfinder.EmigrantApplication;

public class BaseSharedPrefer {

    protected static final PrefHolder get() {
        return PrefHolder.getInstance(EmigrantApplication.getInstance());
    }

    protected static class PrefHolder {
        private static volatile PrefHolder instance;

        /**
         * Synchronized, so concurrent first calls build only one holder; the context is used only
         * on that first call and ignored afterwards.
         */
        public static synchronized PrefHolder getInstance(Context context) {
            if (instance == null) {
                instance = new PrefHolder(context);
            }
            return instance;

        }

        private final SharedPreferences preferences;

        private PrefHolder(Context context) {
            this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }


        public void put(String key, String value) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit writes to disk before returning, so the value is persisted once put returns,
            // but the calling thread blocks until then.
            editor.commit();
        }

        public String get(String key, String def) {
            // Reads are typed: reading a key with a different type than it was written with throws
            // ClassCastException.
            return preferences.getString(key, def);
        }

        public void put(String key, int value) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }

        public int get(String key, int def) {
            return preferences.getInt(key, def);
        }

        public void put(String key, long value) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }

        public long get(String key, long def) {
            return preferences.getLong(key, def);
        }

        public void put(String key, boolean value) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }

        public boolean get(String key, boolean def) {
            return preferences.getBoolean(key, def);
        }


        public void clear() {
            preferences.edit().clear().commit();
        }

    }
}
