/*
 * Reads and writes string, int and long values in a SecurePreferences store that is built lazily
 * on first use, returning 0 or an empty string for missing keys and saving each write
 * asynchronously through apply().
 */
package com.brivibex.push.utils;

import android.content.Context;

public class SecurePref {

    private static SecurePref instance;
    private Context mContext;
    private SecurePreferences mSecurePrefs;

    public SecurePref(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps whichever context the first caller passes and ignores the context argument on every
     * later call.
     */
    public static SecurePref getInstance(Context context) {
        if (instance == null) {
            instance = new SecurePref(context);
        }
        return instance;
    }

    public int getIntValue(String str) {
        return getSecurePrefs().getInt(str, 0);
    }

    public long getLongValue(String str) {
        return getSecurePrefs().getLong(str, 0);
    }

    /**
     * Creates the store from the saved context on the first call and caches it in mSecurePrefs, so
     * every later read or write reuses the same instance.
     */
    public SecurePreferences getSecurePrefs() {
        SecurePreferences sp = this.mSecurePrefs;
        if (sp == null) {
            sp = new SecurePreferences(this.mContext);
        }
        this.mSecurePrefs = sp;
        return sp;
    }

    public String getStringValue(String str) {
        return getSecurePrefs().getString(str, "");
    }

    public void remove(String key) {
        getSecurePrefs().edit().remove(key).apply();
    }

    public void setSharedValue(String key, String value) {
        getSecurePrefs().edit().putString(key, value).apply();
    }

    public void setSharedValue(String key, long i) {
        getSecurePrefs().edit().putLong(key, i).apply();
    }

    public void setSharedValue(String key, int i) {
        // Int values are widened and written with putLong, so the stored entry is a long that
        // getLongValue reads back.
        getSecurePrefs().edit().putLong(key, (long) i).apply();
    }
}
