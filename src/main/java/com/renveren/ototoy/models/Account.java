/*
 * Holds the user's account state as one process-wide instance and persists part of it: the email,
 * signed-in flag, last download and user id are mirrored into an OTUser that save() writes as JSON
 * under the "account" key of preferences. Each of the four setters updates the field and the
 * OTUser together, then saves at once. load() copies a stored OTUser back into the fields, and
 * clear() resets them and removes the key. The preferences field must be assigned before any
 * setter, save, load or clear runs.
 */
package com.renveren.ototoy.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.crashlytics.android.Crashlytics;

/**
 * Questa classe memorizza tutte le preferenze nonchè lo stato
 * del profilo utente.
 */
public final class Account {
    private static Account instance = null;
    public Context context;
    public SharedPreferences preferences;
    public OTUser user;
    public String emailAddress = null;

    /**
     * MusicProvider adds library tracks to its catalog only when authed is true and anonymous is
     * false.
     */
    public Boolean authed = false;
    public Boolean anonymous = false;

    public String lastDownload = null;

    public Boolean offlineEnabled = false;
    public Boolean shuffleEnabled = false;
    public Boolean trackingPlayingEnabled = false;
    public Integer loopMode = null;
    public Boolean trackFilesEncrypted = false;
    public Boolean freeTracksUnread = false;
    public Long userId = 0l;
    public String authToken = null;
    public String userName = null;
    public String code = null;
    public boolean keepPlaying = false;

    private Account() {
        user = new OTUser();
    }

    public static Account getInstance() {
        if (instance == null) {
            instance = new Account();
        }
        return instance;
    }

    /**
     * Besides storing the address, this hands it to Crashlytics so crash reports carry it, then
     * persists it through save().
     */
    public final void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        user.email = emailAddress;
        Crashlytics.setUserEmail(this.emailAddress);
        save();
    }

    public final void setAuthed(Boolean authed) {
        this.authed = authed;
        user.authed = authed;
        save();
    }

    public final void setLastDownload(String lastDownload) {
        this.lastDownload = lastDownload;
        user.lastDownload = lastDownload;
        save();
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
        user.id = userId;
        save();
    }

    /**
     * Only the OTUser is serialized, so just the mirrored fields reach storage. A serialization
     * error is printed and nothing is written. apply() updates the in-memory preferences at once
     * and writes to disk in the background.
     */
    public final void save() {
        SharedPreferences.Editor editor = preferences.edit();

        try {
            editor.putString("account", LoganSquare.serialize(user));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back the user saved under the "account" key, so a signed-in account stays signed in
     * across starts.
     */
    public final void load() {
        String json = preferences.getString("account", null);
        if (json == null) {
            return;
        }
        try {
            user = LoganSquare.parse(json, OTUser.class);
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse error the previous user object and all fields stay as they were.
            return;
        }
        emailAddress = user.email;
        // A missing or null flag in the stored JSON becomes false instead of a null Boolean.
        authed = Boolean.TRUE.equals(user.authed);
        anonymous = Boolean.TRUE.equals(user.anonymous);
        lastDownload = user.lastDownload;
        // A stored user without an id leaves the current userId, 0 by default, in place.
        if (user.id != null) {
            userId = user.id;
        }
    }

    public final void clear() {
        this.emailAddress = null;
        this.authed = false;
        this.anonymous = false;

        this.lastDownload = null;

        this.offlineEnabled = false;
        this.shuffleEnabled = false;
        this.trackingPlayingEnabled = false;
        this.loopMode = null;
        this.trackFilesEncrypted = false;
        this.freeTracksUnread = false;
        // A fresh OTUser keeps the next save() from writing the old email, id or flags back to
        // storage.
        this.user = new OTUser();

        preferences.edit().remove("account").apply();
    }

    @Override
    public final String toString() {
        return "OTAccount{context=" + context + ", preferences=" + preferences + ", user=" + user + ", emailAddress='" + emailAddress + '\'' + ", authed=" + authed + ", anonymous=" + anonymous + ", lastDownload='" + lastDownload + '\'' + ", offlineEnabled=" + offlineEnabled + ", shuffleEnabled=" + shuffleEnabled + ", trackingPlayingEnabled=" + trackingPlayingEnabled + ", loopMode=" + loopMode + ", trackFilesEncrypted=" + trackFilesEncrypted + ", freeTracksUnread=" + freeTracksUnread + '}';
    }
}
