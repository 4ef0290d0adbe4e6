/*
 * Plain holder for a purchase's signature and signed JSON text. The non-private field policy lets
 * the mapper use the public fields without per-field annotations, and toString prints both fields.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Model class for a purchase.
 */
@JsonObject( fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS )
public class OTPurchase
{
    public String purchaseSignature;

    public String signedJson;

    @Override
    public String toString()
    {
        return "OTPurchase{" +
                "signedJson='" + signedJson + '\'' +
                ", purchaseSignature='" + purchaseSignature + '\'' +
                '}';
    }
}
