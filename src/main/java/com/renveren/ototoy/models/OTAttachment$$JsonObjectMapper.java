/*
 * Converts between JSON objects and OTAttachment. parse steps through the keys, and parseField
 * stores file_name and file_url as strings, size as a nullable integer and optimized through
 * BooleanTfConverter, ignoring any other key. serialize writes the non-null text and size fields
 * and always passes optimized to the converter.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import java.io.IOException;
import com.renveren.ototoy.converter.BooleanTfConverter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public final class OTAttachment$$JsonObjectMapper extends JsonMapper<OTAttachment> {

  /**
   * One shared converter instance serves both reading and writing.
   */
  protected static final BooleanTfConverter BOOLEAN_TF_CONVERTER = new BooleanTfConverter();

  @Override
  public final OTAttachment parse(JsonParser jsonParser) throws IOException {
    OTAttachment instance = new OTAttachment();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value returns null after its children are skipped, keeping the caller's parser
    // aligned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested object or array left unread under an unknown key; after a scalar it does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public final void parseField(OTAttachment instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("file_name".equals(fieldName)) {
      // With a null default, a JSON string is kept, another scalar such as 42 comes back as "42",
      // and null, objects or arrays give null.
      instance.fileName = jsonParser.getValueAsString((String) null);
    } else if ("file_url".equals(fieldName)) {
      instance.fileUrl = jsonParser.getValueAsString((String) null);
    } else if ("optimized".equals(fieldName)) {
      instance.optimized = BOOLEAN_TF_CONVERTER.parse(jsonParser);
    } else if ("size".equals(fieldName)) {
      // "size": 2048 gives 2048 and "size": null gives null; a non-numeric token makes getIntValue
      // throw.
      instance.size = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getIntValue();
    }
  }

  @Override
  public final void serialize(OTAttachment object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.fileName != null) {
      jsonGenerator.writeStringField("file_name", object.fileName);
    }
    if (object.fileUrl != null) {
      jsonGenerator.writeStringField("file_url", object.fileUrl);
    }
    // Called even when optimized is null; the converter decides the output.
    BOOLEAN_TF_CONVERTER.serialize(object.optimized, "optimized", true, jsonGenerator);
    if (object.size != null) {
      jsonGenerator.writeNumberField("size", object.size.intValue());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
