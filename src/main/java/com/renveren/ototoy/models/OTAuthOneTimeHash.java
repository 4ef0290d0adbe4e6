/*
 * Result of a one-time hash authentication: a result flag, numeric code, name, token and account
 * status.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class OTAuthOneTimeHash {

    @JsonField(typeConverter = BooleanOkNgConverter.class)
    public Boolean result;
    @JsonField
    public Integer code;
    @JsonField
    public String name;
    @JsonField
    public String token;
    /**
     * The JSON key is account_status, and the mapper reads and writes that key rather than the
     * Java field name.
     */
    @JsonField(name = "account_status")
    public String accountStatus;

    @Override
    public String toString() {
        return "OTAuthOneTimeHash{" +
                "result=" + result +
                ", code=" + code +
                ", name='" + name + '\'' +
                ", token='" + token + '\'' +
                ", account_status='" + accountStatus + '\'' +
                '}';
    }
}
