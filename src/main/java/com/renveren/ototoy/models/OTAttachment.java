/*
 * Carries one attachment's file URL, file name, size and optimization flag, mapped from JSON and
 * passed between Android components in a Parcel. writeToParcel and CREATOR must handle the same
 * fields in the same order: the two strings first, then size and optimized, each behind a presence
 * byte.
 */
package com.renveren.ototoy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanTfConverter;

@JsonObject
public class OTAttachment implements Parcelable {

    @JsonField
    public String fileUrl;
    @JsonField
    public String fileName;
    @JsonField
    public Integer size;
    @JsonField(typeConverter = BooleanTfConverter.class)
    public Boolean optimized = false;

    @Override
    public String toString() {
        return "OTAttachment{" +
                "file_url='" + fileUrl + '\'' +
                ", file_name='" + fileName + '\'' +
                ", size=" + size +
                ", optimized=" + optimized +
                '}';
    }

    public static final Creator<OTAttachment> CREATOR = new Creator<OTAttachment>() {

        @Override
        public OTAttachment createFromParcel(Parcel in) {
            OTAttachment attachment = new OTAttachment();

            // The read order mirrors writeToParcel; swapping any two reads would put values in the
            // wrong fields or misread the bytes that follow.
            attachment.fileUrl = in.readString();
            attachment.fileName = in.readString();

            // Each nullable value is preceded by a presence byte
            if (in.readByte() == 1) attachment.size = in.readInt();
            else attachment.size = null;

            // The flag takes two bytes, presence then value, so true comes back from 1,1 and null
            // from a single 0.
            if (in.readByte() == 1) attachment.optimized = (in.readByte() == 1);
            else attachment.optimized = null;

            return attachment;

        }

        @Override
        public OTAttachment[] newArray(int size) {
            return new OTAttachment[size];
        }

    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.fileUrl);
        dest.writeString(this.fileName);

        // Example: size 1024 and optimized true write fileUrl, fileName, byte 1, int 1024, byte 1,
        // byte 1.
        if (this.size == null) dest.writeByte((byte) 0);
        else dest.writeByte((byte) 1);

        if (this.size != null) dest.writeInt(this.size);

        if (this.optimized == null) dest.writeByte((byte) 0);
        else dest.writeByte((byte) 1);

        if (this.optimized != null) dest.writeByte((byte) (this.optimized ? 1 : 0));

    }
}
