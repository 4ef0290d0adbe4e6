/*
 * Response wrapper holding a converted result and the list of news items; contents stays null when
 * the response had no array under that key.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

import java.util.List;

@JsonObject
public class OTNews {
    @JsonField(typeConverter = BooleanOkNgConverter.class) public Boolean result;
    @JsonField public List<OTNewsContent> contents;

    @Override
    public String toString() {
        return "OTNews{" +
                "contents=" + contents +
                '}';
    }
}
