/*
 * Holds a search response, a list of tracks and a result flag, and offers a filtered, sorted view
 * of the tracks for one pcode. The constructor starts contents as an empty list, and getContents
 * turns a null or empty list into a new empty one, so getTracksByPcode can loop without checking
 * for null. As a Parcelable it writes result, then contents, each behind a presence byte, and
 * CREATOR reads them back in the same order. Both sides must change together.
 */
package com.renveren.ototoy.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.comparators.TrackOrderComparator;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model class for holding a search response.
 */
@JsonObject
public class OTSearchTracks implements Parcelable
{
    @JsonField
    public List<OTTrack> contents;

    @JsonField( typeConverter = BooleanOkNgConverter.class )
    public Boolean result;

    public OTSearchTracks()
    {
        super();
        // A newly built object, or one parsed from JSON without a contents key, starts with an
        // empty list rather than null.
        this.contents = new ArrayList<>();
    }

    /**
     * Returns the live list when it has items, otherwise (null included) a new empty list. Adding
     * to the empty result does not change contents.
     */
    public List<OTTrack> getContents()
    {
        if ( this.contents != null && this.contents.size() > 0 )
        {
            return this.contents;
        }
        return new ArrayList<>();
    }

    /**
     * Keeps the tracks of the given pcode, sorted by TrackOrderComparator. The result is a
     * new list, so the order of contents is unchanged.
     */
    public List<OTTrack> getTracksByPcode( int pcode )
    {
        List<OTTrack> returnedTracks = new ArrayList<>();
        List<OTTrack> contents = getContents();
        for ( int index = 0; index < contents.size(); index ++ )
        {
            OTTrack track = contents.get( index );

            // Each entry must be non-null here, or the call throws NullPointerException. With
            // pcodes [5, 7, 5] and pcode 5, the first and third tracks are kept.
            if ( track.getPcode() == pcode )
            {
                returnedTracks.add( track );
            }
        }

        // Only the copy is sorted, so contents keeps its parsed order; TrackOrderComparator
        // defines the resulting order.
        Collections.sort( returnedTracks, new TrackOrderComparator() );

        return returnedTracks;
    }

    @Override
    public String toString()
    {
        return "OTTracks{" +
                "result=" + result +
                ", contents=" + contents +
                '}';
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // Null is written as one 0 byte, true as 1 then 1, and false as 1 then 0.
        dest.writeByte( (byte) (result != null ? 1 : 0) );
        if (result != null)
        {
            dest.writeByte((byte) (result ? 1 : 0));
        }

        dest.writeByte( (byte) ( contents == null ? 0 : 1 ) );
        if ( contents != null )
        {
            // writeList tags each element with its Parcel type, so each track must be a type that
            // Parcel can write.
            dest.writeList( contents );
        }
    }

    public static final Creator<OTSearchTracks> CREATOR = new Creator<OTSearchTracks>()
    {
        @Override
        public OTSearchTracks createFromParcel( Parcel in )
        {
            // The constructor's empty list is replaced below, so a list written as null comes back
            // as null, not empty.
            OTSearchTracks otSearchTracks = new OTSearchTracks();
            // a leading 1 byte marks a non-null value that follows
            byte tmpResult = in.readByte();
            if ( tmpResult == 1 )
            {
                otSearchTracks.result = in.readByte() == 1;
            }
            else
            {
                otSearchTracks.result = null;
            }

            tmpResult = in.readByte();
            if ( tmpResult == 1 )
            {
                // A fresh list takes what readList appends, and OTTrack's class loader lets each
                // track be rebuilt.
                otSearchTracks.contents = new ArrayList<>();
                in.readList( otSearchTracks.contents, OTTrack.class.getClassLoader() );
            }
            else
            {
                otSearchTracks.contents = null;
            }

            return otSearchTracks;
        }

        @Override
        public OTSearchTracks[] newArray( int size )
        {
            return new OTSearchTracks[ size ];
        }
    };
}
