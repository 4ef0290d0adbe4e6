/*
 * Holds one track's data as received from the API. It is filled either from JSON by its mapper,
 * under the snake_case keys that mapper uses, or from a Parcel by CREATOR. Numeric and flag fields
 * are boxed so a missing value can be null, and several getters replace null with a placeholder
 * (-1, "0" or "unknown title") that the mapper also writes when serializing. writeToParcel and
 * createFromParcel must handle the fields in the same order and with the same encoding, because a
 * Parcel carries no field names.
 */
package com.renveren.ototoy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanTfConverter;

/**
 * APIから得られた曲情報をあらわすクラスです。
 */
@JsonObject
public class OTTrack implements Parcelable {

    @JsonField
    public String code;

    @JsonField
    public String title;

    @JsonField
    public Integer pcode;

    @JsonField
    public String ptitle;

    @JsonField
    public Integer acode;

    /**
     * Starts as false on a new object, but unparceling sets it to null when its presence byte is
     * 0x00, so code that unboxes it has to allow for null.
     */
    @JsonField(typeConverter = BooleanTfConverter.class)
    public Boolean articlesExist = false;

    @JsonField(typeConverter = BooleanTfConverter.class)
    public Boolean shownInApp = false;

    @JsonField
    public Integer trackNum;

    @JsonField
    public String discNum;

    @JsonField
    public Integer numInPackage;

    @JsonField
    public Integer expiresAt;

    @JsonField(typeConverter = BooleanTfConverter.class)
    public Boolean clipped = false;

    @JsonField
    public Integer duration;

    @JsonField
    public Integer totalNrows;

    @JsonField
    public String trialStart;

    @JsonField
    public String clearedAt;

    @JsonField
    public String aname;

    @JsonField
    public String ayomi;

    @JsonField
    public String jacketPath;

    @JsonField
    public String albumPrice;

    @JsonField
    public String salt;

    @JsonField
    public String rowNumber;

    @JsonField
    public String streamableFormats;

    @JsonField
    public Integer bitDepth;

    @JsonField
    public Integer freq;

    @JsonField
    public String possibleFormatsWhenFree;

    @JsonField
    public String purchasedFormat;

    @JsonField
    public String attachment;

    @JsonField
    public String purchaseDate;

    @JsonField
    public String permittedFormat;

    /**
     * Returns -1 when acode is null, so a caller cannot tell a stored -1 from a missing value.
     */
    public final Integer getAcode(){
        return acode != null ? acode : -1;
    }

    public final Integer getPcode(){
        return pcode != null ? pcode : -1;
    }

    public final Integer getDuration(){
        return duration != null ? duration : -1;
    }

    /**
     * Trims leading and trailing whitespace, so " Album " gives "Album", and returns "unknown
     * title" for null; the ptitle field itself keeps the untrimmed text.
     */
    public final String getPtitle(){
        return ptitle != null ? ptitle.trim() : "unknown title";
    }

    public final Integer getTrackNum(){
        return trackNum != null ? trackNum : -1;
    }

    /**
     * The disc number is kept as text, so the null default is the string "0" rather than a number.
     */
    public final String getDiscNum(){
        return discNum != null ? discNum : "0";
    }

    public final String getTitle(){
        return title != null ? title.trim() : "unknown title";
    }

    public final Integer getNumInPackage(){
        return numInPackage != null ? numInPackage : -1;
    }

    /**
     * Prints the raw fields, not the getters, so nulls show as null rather than as placeholders;
     * the labels use the JSON key names.
     */
    @Override
    public String toString() {
        return "OTTrack{" +
                "code='" + code + '\'' +
                ", title='" + title + '\'' +
                ", pcode=" + pcode +
                ", ptitle='" + ptitle + '\'' +
                ", acode=" + acode +
                ", articles_exist=" + articlesExist +
                ", shown_in_app=" + shownInApp +
                ", track_num=" + trackNum +
                ", disc_num='" + discNum + '\'' +
                ", num_in_package=" + numInPackage +
                ", expires_at=" + expiresAt +
                ", clipped=" + clipped +
                ", duration=" + duration +
                ", total_nrows=" + totalNrows +
                ", trial_start='" + trialStart + '\'' +
                ", cleared_at='" + clearedAt + '\'' +
                ", aname='" + aname + '\'' +
                ", ayomi='" + ayomi + '\'' +
                ", jacket_path='" + jacketPath + '\'' +
                ", album_price='" + albumPrice + '\'' +
                ", salt='" + salt + '\'' +
                ", row_number='" + rowNumber + '\'' +
                ", streamable_formats='" + streamableFormats + '\'' +
                ", bit_depth=" + bitDepth +
                ", freq=" + freq +
                ", possible_formats_when_free='" + possibleFormatsWhenFree + '\'' +
                ", purchased_format='" + purchasedFormat + '\'' +
                ", attachment='" + attachment + '\'' +
                ", purchase_date='" + purchaseDate + '\'' +
                ", permitted_format=" + permittedFormat +
                '}';
    }

    /**
     * Returns 0 to signal that no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each Integer is written as a presence byte followed by its int only when present: pcode 1234
     * gives 0x01 then 1234, and a null pcode gives just 0x00. Each Boolean is a presence byte plus
     * a value byte, and Strings use writeString, which records null itself. Any field added here
     * or moved must be changed in the same way in createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.title);
        dest.writeByte((byte) (this.pcode != null ? 0x01 : 0x00));
        if (this.pcode != null) {
            dest.writeInt(this.pcode);
        }
        dest.writeString(this.ptitle);
        dest.writeByte((byte) (this.acode != null ? 0x01 : 0x00));
        if (this.acode != null) {
            dest.writeInt(this.acode);
        }
        // Takes two bytes when set: true writes 0x01, 0x01 and false writes 0x01, 0x00, while null
        // writes only 0x00.
        dest.writeByte(this.articlesExist == null ? (byte) 0x00 : (byte) 0x01);
        if (this.articlesExist != null) dest.writeByte((byte) (this.articlesExist ? 0x01 : 0x00));
        dest.writeByte(this.shownInApp == null ? (byte) 0x00 : (byte) 0x01);
        if (this.shownInApp != null) dest.writeByte((byte) (this.shownInApp ? 0x01 : 0x00));
        dest.writeByte((byte) (this.trackNum != null ? 0x01 : 0x00));
        if (this.trackNum != null) {
            dest.writeInt(this.trackNum);
        }
        // discNum is written raw rather than through getDiscNum, so a null stays null after
        // unparceling instead of becoming "0".
        dest.writeString(this.discNum);
        dest.writeByte((byte) (this.numInPackage != null ? 0x01 : 0x00));
        if (this.numInPackage != null) {
            dest.writeInt(this.numInPackage);
        }
        dest.writeByte((byte) (this.expiresAt != null ? 0x01 : 0x00));
        if (this.expiresAt != null) {
            dest.writeInt(this.expiresAt);
        }
        dest.writeByte(this.clipped == null ? (byte) 0x00 : (byte) 0x01);
        if (this.clipped != null) dest.writeByte((byte) (this.clipped ? 0x01 : 0x00));
        dest.writeByte((byte) (this.duration != null ? 0x01 : 0x00));
        if (this.duration != null) {
            dest.writeInt(this.duration);
        }
        dest.writeByte((byte) (this.totalNrows != null ? 0x01 : 0x00));
        if (this.totalNrows != null) {
            dest.writeInt(this.totalNrows);
        }
        dest.writeString(this.trialStart);
        dest.writeString(this.clearedAt);
        dest.writeString(this.aname);
        dest.writeString(this.ayomi);
        dest.writeString(this.jacketPath);
        dest.writeString(this.albumPrice);
        dest.writeString(this.salt);
        dest.writeString(this.rowNumber);
        dest.writeString(this.streamableFormats);
        dest.writeByte((byte) (this.bitDepth != null ? 0x01 : 0x00));
        if (this.bitDepth != null) {
            dest.writeInt(this.bitDepth);
        }
        dest.writeByte((byte) (this.freq != null ? 0x01 : 0x00));
        if (this.freq != null) {
            dest.writeInt(this.freq);
        }
        dest.writeString(this.possibleFormatsWhenFree);
        dest.writeString(this.purchasedFormat);
        dest.writeString(this.attachment);
        dest.writeString(this.purchaseDate);
        dest.writeString(this.permittedFormat);
    }

    /**
     * Rebuilds an OTTrack by reading values in the same order writeToParcel wrote them. Any
     * mismatch shifts every later read onto the wrong bytes.
     */
    public static final Creator<OTTrack> CREATOR = new Creator<OTTrack>() {
        public OTTrack createFromParcel(Parcel source) {
                // The new object's false defaults for the Boolean fields are overwritten below, so
                // a Boolean written as null comes back as null, not false.
                OTTrack object = new OTTrack();
                object.code = source.readString();
                object.title = source.readString();
                // The presence byte is read first, and the int is read only when that byte is
                // 0x01. A null pcode therefore uses one byte, and the next read stays aligned.
                object.pcode = source.readByte() == 0x01 ? source.readInt() : null;
                object.ptitle = source.readString();
                object.acode = source.readByte() == 0x01 ? source.readInt() : null;
                // The first byte marks presence and the second holds the value, so 0x01 0x00 reads
                // back as false.
                object.articlesExist = source.readByte() == 0x01 ? source.readByte() == 0x01 : null;
                object.shownInApp = source.readByte() == 0x01 ? source.readByte() == 0x01 : null;
                object.trackNum = source.readByte() == 0x01 ? source.readInt() : null;
                object.discNum = source.readString();
                object.numInPackage = source.readByte() == 0x01 ? source.readInt() : null;
                object.expiresAt = source.readByte() == 0x01 ? source.readInt() : null;
                object.clipped = source.readByte() == 0x01 ? source.readByte() == 0x01 : null;
                object.duration = source.readByte() == 0x01 ? source.readInt() : null;
                object.totalNrows = source.readByte() == 0x01 ? source.readInt() : null;
                object.trialStart = source.readString();
                object.clearedAt = source.readString();
                object.aname = source.readString();
                object.ayomi = source.readString();
                object.jacketPath = source.readString();
                object.albumPrice = source.readString();
                object.salt = source.readString();
                object.rowNumber = source.readString();
                object.streamableFormats = source.readString();
                object.bitDepth = source.readByte() == 0x01 ? source.readInt() : null;
                object.freq = source.readByte() == 0x01 ? source.readInt() : null;
                object.possibleFormatsWhenFree = source.readString();
                object.purchasedFormat = source.readString();
                object.attachment = source.readString();
                object.purchaseDate = source.readString();
                object.permittedFormat = source.readString();
                return object;
            }

        // Called by Parcel when it unpacks arrays of this type; every element of the new array
        // starts as null.
        public OTTrack[] newArray(int size) {
            return new OTTrack[size];
        }
    };
}
