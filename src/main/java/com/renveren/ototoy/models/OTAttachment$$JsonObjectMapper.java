package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.renveren.ototoy.converter.BooleanTfConverter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Maps the snake_case keys file_name and file_url onto the camelCase fields.
 */
public final class OTAttachment$$JsonObjectMapper extends JsonMapper<OTAttachment> {

  protected static final BooleanTfConverter BOOLEAN_TF_CONVERTER = new BooleanTfConverter();

  @Override
  public final OTAttachment parse(JsonParser jsonParser) {
    OTAttachment instance = new OTAttachment();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Non-object input yields null rather than an attachment.
    if (jsonParser.c() != JsonToken.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public final void parseField(OTAttachment instance, String fieldName, JsonParser jsonParser) {
    if ("file_name".equals(fieldName)) {
      instance.fileName = jsonParser.a((String) null);
    } else if ("file_url".equals(fieldName)) {
      instance.fileUrl = jsonParser.a((String) null);
    } else if ("optimized".equals(fieldName)) {
      // A missing "optimized" key leaves the field at its default of false.
      instance.optimized = BOOLEAN_TF_CONVERTER.parse(jsonParser);
    } else if ("size".equals(fieldName)) {
      // A JSON null gives a null size rather than zero.
      instance.size = jsonParser.c() == JsonToken.VALUE_NULL ? null : jsonParser.k();
    }
  }

  @Override
  public final void serialize(OTAttachment object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) {
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
    if (object.fileName != null) {
      jsonGenerator.a("file_name", object.fileName);
    }
    if (object.fileUrl != null) {
      jsonGenerator.a("file_url", object.fileUrl);
    }
    // Unlike the other fields, optimized is always passed to the converter, even when null.
    BOOLEAN_TF_CONVERTER.serialize(object.optimized, "optimized", true, jsonGenerator);
    if (object.size != null) {
      jsonGenerator.a("size", object.size.intValue());
    }
    if (writeStartAndEnd) {
      jsonGenerator.e();
    }
  }
}
