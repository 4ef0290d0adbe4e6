package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * Mapper for OTPurchase. The JSON keys are the same as the field names, and any other key is
 * ignored.
 */
public final class OTPurchase$$JsonObjectMapper extends JsonMapper<OTPurchase> {

  @Override
  public OTPurchase parse(JsonParser jsonParser) throws IOException {
    OTPurchase instance = new OTPurchase();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Input that is not a JSON object gives null instead of an instance.
    if (jsonParser.c() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(OTPurchase instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("purchaseSignature".equals(fieldName)) {
      instance.purchaseSignature = jsonParser.a((String) null);
    } else if ("signedJson".equals(fieldName)) {
      instance.signedJson = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(OTPurchase object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
    // Null fields are left out instead of being written as JSON null. Parsing that output gives
    // back the same nulls.
    if (object.purchaseSignature != null) {
      jsonGenerator.a("purchaseSignature", object.purchaseSignature);
    }
    if (object.signedJson != null) {
      jsonGenerator.a("signedJson", object.signedJson);
    }
    if (writeStartAndEnd) {
      jsonGenerator.e();
    }
  }
}
