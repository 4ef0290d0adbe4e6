/*
 * Holds the AES key, and the IV that goes with it, that protect the stored auth token. The first
 * call finds nothing stored, so it makes a random 128-bit key and a random 16-byte IV and saves
 * both, Base64-encoded, in private preferences. Later calls and later runs decode the saved pair.
 * The result is cached in a static singleton, and the IV is published in a static field.
 */
package com.renveren.ototoy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.renveren.ototoy.OTOTOYApplication;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES key and IV that protect the stored auth token. Both are made at random on the first
 * use and kept in the app's private preferences, so they stay the same across runs on one device.
 */
final class AuthCipher {

    private static final String PREFS_NAME = "com.renveren.ototoy.AUTH_CIPHER";
    private static final String KEY_KEY = "key";
    private static final String KEY_IV = "iv";

    /**
     * Null until getInstance() first runs, so read it only after that call.
     */
    static byte[] IV;

    private static AuthCipher instance;

    final Key key;

    private AuthCipher(Key key) {
        this.key = key;
    }

    /**
     * Synchronized so that concurrent first calls cannot each generate and save a different key.
     */
    static synchronized AuthCipher getInstance() throws NoSuchAlgorithmException {
        if (instance == null) {
            SharedPreferences prefs = OTOTOYApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String storedKey = prefs.getString(KEY_KEY, null);
            String storedIv = prefs.getString(KEY_IV, null);
            byte[] keyBytes;
            byte[] iv;
            // If either value is missing, both are made anew together. This way a stored key is
            // never paired with an IV from another generation.
            if (storedKey == null || storedIv == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                keyBytes = generator.generateKey().getEncoded();
                // 16 bytes, which is the AES block size that an IV must match.
                iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                // commit() writes synchronously, so the pair is saved before the key is first
                // used.
                prefs.edit()
                        .putString(KEY_KEY, Base64.encodeToString(keyBytes, Base64.NO_WRAP))
                        .putString(KEY_IV, Base64.encodeToString(iv, Base64.NO_WRAP))
                        .commit();
            } else {
                keyBytes = Base64.decode(storedKey, Base64.NO_WRAP);
                iv = Base64.decode(storedIv, Base64.NO_WRAP);
            }
            IV = iv;
            instance = new AuthCipher(new SecretKeySpec(keyBytes, "AES"));
        }
        return instance;
    }
}
