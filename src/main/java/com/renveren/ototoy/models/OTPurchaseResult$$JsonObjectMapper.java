/*
 * Converts JSON objects to OTPurchaseResult instances and back. It maps the snake_case keys
 * as_timestamp and period_ends to their camelCase fields, alongside code, description and result.
 * parse places the parser on the opening object and passes each key with its value to parseField.
 * serialize writes the string and number fields only when they are not null. It hands result, null
 * or not, to the BooleanOkNgConverter.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class OTPurchaseResult$$JsonObjectMapper extends JsonMapper<OTPurchaseResult> {

  protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();

  @Override
  public OTPurchaseResult parse(JsonParser jsonParser) throws IOException {
    OTPurchaseResult instance = new OTPurchaseResult();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A JSON null or any non-object is skipped whole and gives null instead of an instance.
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips an object or array that parseField did not read, such as one under an unknown key,
      // so the loop stays on key boundaries.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(OTPurchaseResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("as_timestamp".equals(fieldName)) {
      // The timestamp is kept as the text sent; it is not turned into a date or number here.
      instance.asTimestamp = jsonParser.getValueAsString((String) null);
    } else if ("code".equals(fieldName)) {
      instance.code = jsonParser.getValueAsString((String) null);
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString((String) null);
    } else if ("period_ends".equals(fieldName)) {
      // A JSON null gives a null Long rather than 0. Any other token goes through getLongValue, so
      // a quoted "123" or a number beyond long range throws.
      instance.periodEnds = jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? null : Long.valueOf(jsonParser.getLongValue());
    } else if ("result".equals(fieldName)) {
      instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(OTPurchaseResult object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.asTimestamp != null) {
      jsonGenerator.writeStringField("as_timestamp", object.asTimestamp);
    }
    if (object.code != null) {
      jsonGenerator.writeStringField("code", object.code);
    }
    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    if (object.periodEnds != null) {
      // Written as an unquoted number, which is the form the period_ends branch of parseField
      // reads back.
      jsonGenerator.writeNumberField("period_ends", object.periodEnds.longValue());
    }
    BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
