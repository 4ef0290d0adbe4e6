/*
 * Result of an authentication call: a result flag plus remains and description texts.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

/**
 * With this policy, non-private fields are mapped even without an annotation, so the unannotated
 * description is still read and written by the mapper.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class OTAuth {

    @JsonField(typeConverter = BooleanOkNgConverter.class)
    public Boolean result;
    @JsonField
    public String remains;
    public String description;

    @Override
    public String toString() {
        return "OTAuth{" +
                "result=" + result +
                ", remains='" + remains + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
