/*
 * Holds a parsed response in which the generated mapper turns the aboutUser JSON object into a
 * string map and reads the result flag through BooleanOkNgConverter.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

import java.util.Map;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class OTAboutUser {

    @JsonField
    public Map<String, String> aboutUser;

    /**
     * Stays null when the response has no result key.
     */
    @JsonField(typeConverter = BooleanOkNgConverter.class)
    public Boolean result;

    public OTAboutUser() {
    }

    @Override
    public String toString() {
        return "OTAboutUser{" +
                "result=" + result +
                ", aboutUser=" + aboutUser +
                '}';
    }
}
