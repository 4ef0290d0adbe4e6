/*
 * Response holding a list of attachments and a result flag.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

import java.util.List;

@JsonObject
public class OTAttachments {

    /**
     * Has no default: it stays null when the key is absent and is set to null when the JSON value
     * is not an array.
     */
    @JsonField
    public List<OTAttachment> attachments;
    @JsonField(typeConverter = BooleanOkNgConverter.class)
    public Boolean result;

    @Override
    public String toString() {
        return "OTAttachments{" +
                "result=" + result +
                ", attachments=" + attachments +
                '}';
    }
}
