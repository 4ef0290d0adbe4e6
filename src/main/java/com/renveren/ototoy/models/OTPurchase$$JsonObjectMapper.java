/*
 * Converts JSON objects to OTPurchase instances and back, reading and writing the two string keys
 * purchaseSignature and signedJson. parse requires an opening object, then feeds each key and its
 * value to parseField and skips the children of any value left unread. serialize writes only the
 * fields that are not null.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class OTPurchase$$JsonObjectMapper extends JsonMapper<OTPurchase> {

  @Override
  public OTPurchase parse(JsonParser jsonParser) throws IOException {
    OTPurchase instance = new OTPurchase();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input, including a JSON null, is skipped and gives null.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(OTPurchase instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("purchaseSignature".equals(fieldName)) {
      // With a null default, JSON null, objects and arrays give null, while numbers and booleans
      // give their text, so 12 becomes "12".
      instance.purchaseSignature = jsonParser.getValueAsString((String) null);
    } else if ("signedJson".equals(fieldName)) {
      instance.signedJson = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(OTPurchase object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out, so parsing the output again also gives null for them.
    if (object.purchaseSignature != null) {
      jsonGenerator.writeStringField("purchaseSignature", object.purchaseSignature);
    }
    if (object.signedJson != null) {
      jsonGenerator.writeStringField("signedJson", object.signedJson);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
