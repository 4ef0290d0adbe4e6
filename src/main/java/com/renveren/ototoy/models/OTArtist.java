/*
 * Models one artist with a code, a name, a sort name and an articles flag, read from JSON and
 * passed between Android components as a Parcel. The JSON mapper reads these fields from the keys
 * articles_exist and name_for_sort, and writes name trimmed. CREATOR reads the parcel back in
 * exactly the order that writeToParcel writes it.
 */
package com.renveren.ototoy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class OTArtist implements Parcelable {

    @JsonField
    public Boolean articlesExist;

    @JsonField
    public Integer code;

    @JsonField
    public String name;

    @JsonField
    public String nameForSort;

    public OTArtist() {
    }

    @Override
    public String toString() {
        return "(OTArtist [articles_exist=" + articlesExist
                + ", code=" + code + ", name=" + name + ", name_for_sort="
                + nameForSort + "])";
    }

    public OTArtist(Integer code, String name, String nameForSort, Boolean articlesExist) {
        this.code = code;
        this.name = name;
        this.nameForSort = nameForSort;
        this.articlesExist = articlesExist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // presence flag, then the value itself
        dest.writeByte((byte) (articlesExist != null ? 1 : 0));
        // The value byte follows only when the flag is 1. A null articlesExist takes one byte, and
        // a set one takes two: false writes 1 then 0.
        if (articlesExist != null) {
            dest.writeByte((byte) (articlesExist ? 1 : 0));
        }
        dest.writeByte((byte) (code == null ? 0 : 1));
        if (code != null) {
            dest.writeInt(code);
        }
        dest.writeString(name);
        dest.writeString(nameForSort);
    }

    public static final Parcelable.Creator<OTArtist> CREATOR = new Parcelable.Creator<OTArtist>() {
        public OTArtist createFromParcel(Parcel source) {
            OTArtist otArtist = new OTArtist();
            // Any flag other than 1 reads as null. When the flag is 1, the next byte maps back so
            // that 1 gives true and 0 gives false.
            boolean articlesExistNotNull = source.readByte() == 1;
            if (articlesExistNotNull) {
                otArtist.articlesExist = source.readByte() == 1;
            } else {
                otArtist.articlesExist = null;
            }
            boolean codeNotNull = source.readByte() == 1;
            if (codeNotNull) {
                otArtist.code = source.readInt();
            } else {
                otArtist.code = null;
            }
            otArtist.name = source.readString();
            otArtist.nameForSort = source.readString();
            return otArtist;
        }

        public OTArtist[] newArray(int size) {
            return new OTArtist[size];
        }
    };
}
