package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The signed-in user as kept by Account and saved as JSON under the "account" preference.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class OTUser {
    public String email;
    public Boolean authed;
    public String lastDownload;
    public Long id;
    public Boolean anonymous;

    @Override
    public String toString() {
        return "OTUser{" +
                "email='" + email + '\'' +
                ", authed=" + authed +
                ", lastDownload='" + lastDownload + '\'' +
                ", id=" + id +
                ", anonymous=" + anonymous + '}';
    }
}
