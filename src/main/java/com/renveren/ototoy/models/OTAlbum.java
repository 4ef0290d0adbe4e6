/*
 * Models one album as a code and title read from JSON, and passes it between Android components as
 * a Parcel. The generated mapper serializes through the getters, which never return null, so both
 * keys are always written.
 */
package com.renveren.ototoy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class OTAlbum implements Parcelable {

    @JsonField
    public Integer code;

    @JsonField
    public String title;

    public final Integer getCode() {
        // A null code becomes -1. For example, serializing an album with no code writes "code": -1
        // rather than leaving the key out.
        return code != null ? code : -1;
    }

    public final String getTitle() {
        // Trims the title, or returns a fixed placeholder when it is null.
        return title != null ? title.trim() : "unknown title";
    }

    public OTAlbum() {
    }

    public OTAlbum(Integer code, String title) {
        this.code = code;
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence byte comes first because writeInt cannot carry null, and createFromParcel
        // must read the fields back in this same order.
        dest.writeByte((byte) (this.code != null ? 1 : 0));
        if (this.code != null) {
            dest.writeInt(this.code);
        }
        dest.writeString(this.title);
    }

    public static final Parcelable.Creator<OTAlbum> CREATOR = new Parcelable.Creator<OTAlbum>() {
        public OTAlbum createFromParcel(Parcel source) {
            OTAlbum otAlbum = new OTAlbum();
            boolean codeNotNull = source.readByte() == 1;
            if (codeNotNull) {
                otAlbum.code = source.readInt();
            } else {
                otAlbum.code = null;
            }
            otAlbum.title = source.readString();
            return otAlbum;
        }

        public OTAlbum[] newArray(int size) {
            return new OTAlbum[size];
        }
    };

    @Override
    public String toString() {
        return "OTAlbum{" +
                "code=" + code +
                ", title='" + title + '\'' +
                '}';
    }
}
