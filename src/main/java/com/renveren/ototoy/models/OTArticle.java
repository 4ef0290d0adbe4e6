/*
 * Models one article as a code and title read from JSON, and passes it between Android components
 * as a Parcel. It has no defaulting getters, so the mapper leaves null fields out of the JSON.
 */
package com.renveren.ototoy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class OTArticle implements Parcelable {

    @JsonField
    public Integer code;

    @JsonField
    public String title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte precedes the code because writeInt cannot hold null. createFromParcel
        // reads this byte before the int, so both methods must keep the same field order.
        dest.writeByte((byte) (this.code != null ? 1 : 0));
        if (this.code != null) {
            dest.writeInt(this.code);
        }
        dest.writeString(this.title);
    }

    public static final Parcelable.Creator<OTArticle> CREATOR = new Parcelable.Creator<OTArticle>() {
        @Override
        public OTArticle createFromParcel(Parcel in) {
            OTArticle otArticle = new OTArticle();
            boolean codeNotNull = in.readByte() == 1;
            if (codeNotNull) {
                otArticle.code = in.readInt();
            } else {
                otArticle.code = null;
            }
            otArticle.title = in.readString();
            return otArticle;
        }

        public OTArticle[] newArray(int size) {
            return new OTArticle[size];
        }
    };

    @Override
    public String toString() {
        return "OTArticle{" +
                "code=" + code +
                ", title='" + title + '\'' +
                '}';
    }
}
