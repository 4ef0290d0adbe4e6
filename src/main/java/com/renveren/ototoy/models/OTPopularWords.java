/*
 * Holds a popular-words response, its word list and result flag, and carries it between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must stay in step. Each
 * writes or reads result first, as a presence byte plus a value byte, then popularWords, as a
 * presence byte plus the list. Changing the order or the marker bytes on only one side garbles
 * everything read after that point.
 */
package com.renveren.ototoy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for holding a popular words response.
 */
@JsonObject
public class OTPopularWords implements Parcelable
{
    @JsonField
    public List<OTPopularWord> popularWords;

    @JsonField(typeConverter = BooleanOkNgConverter.class)
    public Boolean result;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // Keeps the Boolean's three states: null is written as a single 0, true as 1 then 1, and
        // false as 1 then 0.
        dest.writeByte( (byte) (result != null ? 1 : 0) );
        if ( result != null )
        {
            dest.writeByte( (byte) (result ? 1 : 0) );
        }

        dest.writeByte( (byte) (popularWords == null ? 0 : 1) );
        if ( popularWords != null )
        {
            // writeList stores each element tagged with its Parcel type, so the elements need a
            // type that Parcel can write.
            dest.writeList( popularWords );
        }
    }

    public static final Creator<OTPopularWords> CREATOR = new Creator<OTPopularWords>()
    {
        @Override
        public OTPopularWords createFromParcel( Parcel in )
        {
            OTPopularWords otPopularWords = new OTPopularWords();

            // a leading 1 byte marks a non-null value that follows
            byte tmpResult = in.readByte();
            if ( tmpResult == 1 )
            {
                otPopularWords.result = in.readByte() == 1;
            }
            else
            {
                otPopularWords.result = null;
            }

            tmpResult = in.readByte();
            if ( tmpResult == 1 )
            {
                // readList appends to the list it is given, so a new list has to exist before the
                // call.
                otPopularWords.popularWords = new ArrayList<>();
                // The element class loader is passed so the reader can rebuild OTPopularWord
                // objects.
                in.readList( otPopularWords.popularWords, OTPopularWord.class.getClassLoader() );
            }
            else
            {
                otPopularWords.popularWords = null;
            }

            return otPopularWords;
        }

        @Override
        public OTPopularWords[] newArray( int size )
        {
            return new OTPopularWords[ size ];
        }
    };
}
