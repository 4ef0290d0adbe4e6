/*
 * Holds the outcome of a purchase call: a result flag, a code, a description, the period end as a
 * Long and a timestamp string. All fields are public and may be null, and toString labels
 * periodEnds and asTimestamp with their JSON key names.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

/**
 * Model class for a purchase result.
 */
@JsonObject( fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS )
public class OTPurchaseResult
{
    /**
     * The mapper reads and writes this field only through BooleanOkNgConverter.
     */
    @JsonField(typeConverter = BooleanOkNgConverter.class)
    public Boolean result;

    public String code;

    public Long periodEnds;

    public String asTimestamp;

    public String description;

    @Override
    public String toString()
    {
        return "OTPurchaseResult{" +
                "result=" + result +
                ", code='" + code + '\'' +
                ", period_ends=" + periodEnds +
                ", as_timestamp='" + asTimestamp + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
