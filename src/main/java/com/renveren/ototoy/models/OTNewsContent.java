/*
 * Holds one news item and makes it both mappable to JSON through LoganSquare and passable between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel form a pair that
 * must handle the same values in the same order: two nullable integers, each preceded by a
 * presence byte, then six strings. Changing the field order or adding a field needs the same
 * change on both sides, or every value read after that point shifts.
 */
package com.renveren.ototoy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class OTNewsContent implements Parcelable {
    @JsonField public Integer code;
    @JsonField public Integer codeAtOops;
    @JsonField public String publishedAt;
    @JsonField public String updatedAt;
    @JsonField public String title;
    @JsonField public String image;
    @JsonField public String html;
    @JsonField public String url;

    @Override
    public String toString() {
        return "OTNewsContent{" +
                "code=" + code +
                ", code_at_oops=" + codeAtOops +
                ", published_at='" + publishedAt + '\'' +
                ", updated_at='" + updatedAt + '\'' +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", html='" + html + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcel has no nullable int, so a byte flag comes first: code 7 writes 1 then 7, while a
        // null code writes only 0.
        parcel.writeByte((byte) (this.code != null ? 1 : 0));
        if (this.code != null) parcel.writeInt(this.code);
        parcel.writeByte((byte) (this.codeAtOops != null ? 1 : 0));
        if (this.codeAtOops != null) parcel.writeInt(this.codeAtOops);
        // writeString accepts null, so the string fields need no flag of their own.
        parcel.writeString(this.publishedAt);
        parcel.writeString(this.updatedAt);
        parcel.writeString(this.title);
        parcel.writeString(this.image);
        parcel.writeString(this.html);
        parcel.writeString(this.url);
    }

    public static final Creator<OTNewsContent> CREATOR = new Creator<OTNewsContent>() {
        @Override
        public OTNewsContent createFromParcel(Parcel source){
            OTNewsContent instance = new OTNewsContent();
            // Reads the flag first and consumes the following int only when the flag is 1, which
            // keeps the stream aligned for codeAtOops and the strings after it.
            instance.code = source.readByte() == 1 ? source.readInt() : null;
            instance.codeAtOops = source.readByte() == 1 ? source.readInt() : null;
            instance.publishedAt = source.readString();
            instance.updatedAt = source.readString();
            instance.title = source.readString();
            instance.image = source.readString();
            instance.html = source.readString();
            instance.url = source.readString();
            return instance;
        }

        @Override
        public OTNewsContent[] newArray(int size) {
            return new OTNewsContent[size];
        }
    };
}
