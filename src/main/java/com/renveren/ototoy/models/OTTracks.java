/*
 * Holds the tracks returned by the API together with the response's result flag and count, and
 * offers lookups over that list by position, code, title and pcode. The list can be replaced by
 * JSON parsing, by the second constructor or by unparceling, and every lookup reads the field
 * directly. Parceling writes result and count with presence bytes and the list with writeList, and
 * createFromParcel reads them back in that order.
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
 * トラックの一覧を扱うクラスです。
 */
@JsonObject
public class OTTracks implements Parcelable{
    @JsonField(typeConverter = BooleanOkNgConverter.class)
    public Boolean result;
    @JsonField
    public Integer count;
    @JsonField
    public List<OTTrack> tracks;


    /**
     * Starts with an empty list so a fresh object works with the accessors. JSON parsing keeps a
     * list; unparceling can still set tracks to null.
     */
    public OTTracks(){
        tracks = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "OTTracks{" +
                "result=" + result +
                ", count=" + count +
                ", tracks=" + tracks +
                '}';
    }

    /**
     * Stores the given list itself rather than a copy, and leaves result null.
     */
    public OTTracks(Integer count, List<OTTrack> tracks) {
        this.count = count;
        this.tracks = tracks;
    }

    /**
     * Returns the live list only when it has elements. For an empty list a new ArrayList is
     * returned, so adding to that result does not change this object.
     */
    public final List<OTTrack> getTracks() {
        if(tracks.size() > 0) {
            return tracks;
        }else{
            return new ArrayList<>();
        }
    }

    /**
     * Compares getPcode, which gives -1 for a null pcode, so an argument of -1 also collects
     * tracks that have no pcode. Matches are copied into a new list and sorted with
     * TrackOrderComparator, so tracks itself is not reordered.
     */
    public final List<OTTrack> getTracksByPcode(int pcode){
        List<OTTrack> list = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            if(tracks.get(i).getPcode() == pcode) {
                list.add(tracks.get(i));
            }
        }
        Collections.sort(list, new TrackOrderComparator());
        return list;
    }

    /**
     * Matches code with String.equals and returns the index of the first match, or -1 when no
     * track has that code.
     */
    public final int indexOfTrack(OTTrack track){
        for (int i = 0; i < tracks.size(); i++) {
            if(tracks.get(i).code.equals(track.code)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses List.get, so a position outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public final OTTrack getTrack(int position){
        return tracks.get(position);
    }

    /**
     * When no code matches, returns a new empty OTTrack rather than null, so a miss cannot be
     * detected by a null check; that object's getters then give -1 or "unknown title".
     */
    public final OTTrack getTrackByCode(String trackCode){
        for (int i = 0; i < tracks.size(); i++) {
            if(tracks.get(i).code.equals(trackCode))
                return tracks.get(i);
        }
        return new OTTrack();
    }

    /**
     * Compares against getTitle, which trims and maps null to "unknown title", so "Intro" matches
     * a stored " Intro ". Unlike getTrackByCode, a miss here returns null.
     */
    public final OTTrack getTrackByTitle(String title) {
        for (OTTrack ottrack : tracks) {
            if (ottrack.getTitle().equals(title)) {
                return ottrack;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * result uses a presence byte and a value byte, and count uses a presence byte and then its
     * int. tracks gets a presence byte and then writeList, which writes each OTTrack as a
     * Parcelable along with its class name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.result == null ? (byte) 0x00 : (byte) 0x01);
        if (this.result != null) dest.writeByte((byte) (this.result ? 0x01 : 0x00));
        dest.writeByte((byte) (this.count != null ? 0x01 : 0x00));
        if (this.count != null) {
            dest.writeInt(this.count);
        }
        dest.writeByte((byte) (this.tracks != null ? 0x01 : 0x00));

        if (this.tracks != null) {
            dest.writeList(tracks);
        }
    }

    public static final Parcelable.Creator<OTTracks> CREATOR = new Parcelable.Creator<OTTracks>() {
        public OTTracks createFromParcel(Parcel source) {
            OTTracks object = new OTTracks();
            // Reads the values back in writeToParcel's order.
            object.result = source.readByte() == 0x01 ? source.readByte() == 0x01 : null;
            object.count = source.readByte() == 0x01 ? source.readInt() : null;

            boolean isTracksNotNull = source.readByte() == 0x01;
            if(isTracksNotNull){
                List<OTTrack> destOtTracks = new ArrayList<>();
                // readList appends to destOtTracks and uses OTTrack's class loader to find the
                // class recorded for each element.
                source.readList(destOtTracks, OTTrack.class.getClassLoader());
                object.tracks = destOtTracks;
            }else{
                object.tracks = null;
            }
            return object;
        }

        public OTTracks[] newArray(int size) {
            return new OTTracks[size];
        }
    };
}
