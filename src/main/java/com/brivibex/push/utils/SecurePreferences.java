/*
 * Keeps an AES key in its own preferences file and uses it to encrypt each value written through
 * Editor and decrypt each value read. The key is 16 random bytes, created and committed on the
 * first construction and decoded from Base64 later. A stored value is Base64 of a fresh 12-byte IV
 * followed by the GCM cipher text and its 128-bit tag. Numbers are stored as decimal text.
 */
package com.brivibex.push.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A private preferences file whose values are stored as AES-GCM encrypted text, under a key made
 * once for the installation. Every value is kept as text, so a number written as a long reads
 * back as an int too.
 */
public class SecurePreferences {

    private static final String FILE = "secure_prefs";
    /**
     * Kept apart from FILE, so this class's Editor never writes to the key.
     */
    private static final String KEY_FILE = "secure_prefs_key";
    private final SharedPreferences prefs;
    private final SecretKeySpec key;

    public SecurePreferences(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        SharedPreferences keyPrefs = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
        String stored = keyPrefs.getString("key", null);
        if (stored == null) {
            byte[] fresh = new byte[16];
            new SecureRandom().nextBytes(fresh);
            stored = Base64.encodeToString(fresh, Base64.NO_WRAP);
            // commit writes synchronously, so the key is on disk before any value is encrypted
            // with it.
            keyPrefs.edit().putString("key", stored).commit();
        }
        key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    public String getString(String name, String defValue) {
        String value = prefs.getString(name, null);
        // An absent name returns defValue without decrypting, but a value that fails decryption
        // throws IllegalStateException instead of falling back.
        return value == null ? defValue : decrypt(value);
    }

    public int getInt(String name, int defValue) {
        String value = getString(name, null);
        // Parsed as a long and then narrowed, so 4294967297 reads back as 1. Non-numeric text
        // throws NumberFormatException.
        return value == null ? defValue : (int) Long.parseLong(value);
    }

    public long getLong(String name, long defValue) {
        String value = getString(name, null);
        return value == null ? defValue : Long.parseLong(value);
    }

    public Editor edit() {
        return new Editor(prefs.edit());
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Byte layout: bytes 0 to 11 hold the IV, and the rest holds the cipher text with the
            // tag appended by GCM.
            return Base64.encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String value) {
        try {
            byte[] all = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, 12));
            // A different key or altered bytes fail the tag check here.
            return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String name, String value) {
            // A null value removes the name, so later reads return the caller's default.
            if (value == null) editor.remove(name);
            else editor.putString(name, encrypt(value));
            return this;
        }

        public Editor putLong(String name, long value) {
            return putString(name, Long.toString(value));
        }

        public Editor remove(String name) {
            editor.remove(name);
            return this;
        }

        public void apply() {
            // apply writes asynchronously, and Editor offers no commit.
            editor.apply();
        }
    }
}
