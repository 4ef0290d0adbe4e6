/*
 * Result of an account merge call: the result flag with remains, deleted and description texts.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

/**
 * Every field here is annotated, so the non-private policy maps nothing beyond them.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class OTAuthMerge {

    @JsonField(typeConverter = BooleanOkNgConverter.class)
    public Boolean result;
    @JsonField
    public String remains;
    @JsonField
    public String deleted;
    @JsonField
    public String description;

    @Override
    public String toString() {
        return "OTAuthMerge{" +
                "result=" + result +
                ", remains='" + remains + '\'' +
                ", deleted='" + deleted + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
