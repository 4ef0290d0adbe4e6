/*
 * Holds one popular word and its count, mapped from JSON by LoganSquare and passed between Android
 * components as a Parcelable. The word string is written first, then a presence byte and, when
 * set, the count; createFromParcel reads them back in that exact order.
 */
package com.renveren.ototoy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class OTPopularWord implements Parcelable {
    @JsonField public String word;
    @JsonField public Integer count;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.word);
        // A count of 12 writes byte 1 then int 12; a null count writes only byte 0, which
        // createFromParcel turns back into null.
        parcel.writeByte((byte) (this.count != null ? 1 : 0));
        if (this.count != null) parcel.writeInt(this.count);
    }

    public static final Creator<OTPopularWord> CREATOR = new Creator<OTPopularWord>() {
        @Override
        public OTPopularWord createFromParcel(Parcel source) {
            OTPopularWord instance = new OTPopularWord();
            instance.word = source.readString();
            instance.count = source.readByte() == 1 ? source.readInt() : null;
            return instance;
        }

        @Override
        public OTPopularWord[] newArray(int size) {
            // Used by Parcel to allocate typed arrays, for example when an array of words is
            // unparcelled.
            return new OTPopularWord[size];
        }
    };
}
