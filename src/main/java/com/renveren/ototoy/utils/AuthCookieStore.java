/*
 * Acts as a CookieStore that keeps only the app_token cookie, stored encrypted under one
 * SharedPreferences key and rebuilt on each read. add ignores other cookies, clears storage when
 * the token's value is deleted, and otherwise encrypts the value with AES in CBC mode and saves it
 * as Base64. get and getCookies decrypt it into a single cookie for UrlUtils.COOKIE_DOMAIN,
 * whatever URI is asked for, and post a sticky LogoutEvent if decryption fails. remove and
 * removeAll both clear that key and ignore their arguments.
 */
package com.renveren.ototoy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PatternMatcher;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.renveren.ototoy.events.LogoutEvent;
import com.google.common.collect.Lists;

import org.greenrobot.eventbus.EventBus;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public final class AuthCookieStore implements CookieStore {

    private final PatternMatcher appTokenMatcher;
    private final PatternMatcher deletedMatcher;
    private final SharedPreferences prefs;

    public AuthCookieStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // PATTERN_LITERAL matches only the exact whole string, so a name such as app_token2 is
        // ignored.
        appTokenMatcher = new PatternMatcher("app_token", PatternMatcher.PATTERN_LITERAL);
        deletedMatcher = new PatternMatcher("deleted", PatternMatcher.PATTERN_LITERAL);
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        if (appTokenMatcher.match(cookie.getName())) {
            if (deletedMatcher.match(cookie.getValue())) {
                removeAll();
            }
            else {
                SharedPreferences.Editor editor = prefs.edit();
                try {
                    AuthCipher authCipher = AuthCipher.getInstance();
                    // This encoding and new String(decrypted) in get both use the platform default
                    // charset, so the two must change together.
                    byte[] plain = cookie.getValue().getBytes();
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, authCipher.key, new IvParameterSpec(AuthCipher.IV));
                    byte[] encrypted = cipher.doFinal(plain);
                    // Base64.DEFAULT ends its output with a newline, which trim drops before
                    // storing.
                    editor.putString("com.renveren.ototoy.AUTH_TOKEN", Base64.encodeToString(encrypted, Base64.DEFAULT).trim());
                } catch (Exception e) {
                    // On any failure nothing is put, so apply below leaves the stored token as it
                    // was.
                    final String message = e.getMessage();
                }
                editor.apply();
            }
        }
    }

    @Override
    public List<HttpCookie> getCookies() {
        return get(null);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        String token = prefs.getString("com.renveren.ototoy.AUTH_TOKEN", null);
        if (token != null) {
            try {
                AuthCipher authCipher = AuthCipher.getInstance();
                byte[] encrypted = Base64.decode(token, Base64.DEFAULT);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, authCipher.key, new IvParameterSpec(AuthCipher.IV));
                byte[] decrypted = cipher.doFinal(encrypted);
                token = new String(decrypted);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException |
                        InvalidAlgorithmParameterException | InvalidKeyException |
                        BadPaddingException | IllegalBlockSizeException e) {
                e.printStackTrace();
                token = null;
                // The store then reports no cookies, and because the post is sticky, a subscriber
                // that registers later still receives the logout.
                EventBus.getDefault().postSticky(new LogoutEvent());
            }
        }
        if (token != null) {
            try {
                HttpCookie cookie = new HttpCookie("app_token", token);
                cookie.setPath("/");
                cookie.setDomain(UrlUtils.COOKIE_DOMAIN);
                // Version 0 marks a Netscape-style cookie.
                cookie.setVersion(0);
                return Lists.newArrayList(new HttpCookie[]{cookie});
            } catch (Exception e) {
                final String message = e.getMessage();
            }
        }

        // Reached when no token is stored or decryption failed, and returns an empty mutable list.
        return Lists.newArrayList();
    }

    @Override
    public List<URI> getURIs() {
        return Lists.newArrayList();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // Checked before removal, so the result says whether a token was stored.
        final boolean existed = prefs.getString("com.renveren.ototoy.AUTH_TOKEN", null) != null;
        prefs.edit().remove("com.renveren.ototoy.AUTH_TOKEN").apply();
        return existed;
    }

    @Override
    public boolean removeAll() {
        return remove(null, null);
    }
}
