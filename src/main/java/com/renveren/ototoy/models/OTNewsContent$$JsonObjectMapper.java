package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Class that handles serialization and deserialization of OTNewsContent objects using Jackson.
 */
public final class OTNewsContent$$JsonObjectMapper extends JsonMapper<OTNewsContent> {
  /**
   * Returns null when the current token is not START_OBJECT; unrecognised keys are ignored.
   */
  @Override
  public OTNewsContent parse(JsonParser jp) {
    OTNewsContent instance = new OTNewsContent();
    if (jp.c() == null) {
      jp.a();
    }
    if (jp.c() != JsonToken.START_OBJECT) {
      jp.b();
      return null;
    }
    while (jp.a() != JsonToken.END_OBJECT) {
      String fieldName = jp.d();
      jp.a();
      parseField(instance, fieldName, jp);
      jp.b();
    }
    return instance;
  }

  @Override
  public void parseField(OTNewsContent instance, String fieldName, JsonParser jp) {
    // The JSON keys are snake_case (code_at_oops, published_at, updated_at) while the Java fields
    // are camelCase.
    if ("code".equals(fieldName)) {
      // A JSON null gives a null Integer, which writeToParcel then records with a 0 presence byte.
      instance.code = (jp.c() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) ? jp.k() : null;
    } else if ("code_at_oops".equals(fieldName)) {
      instance.codeAtOops = (jp.c() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) ? jp.k() : null;
    } else if ("html".equals(fieldName)) {
      instance.html = jp.a((String) null);
    } else if ("image".equals(fieldName)) {
      instance.image = jp.a((String) null);
    } else if ("published_at".equals(fieldName)) {
      instance.publishedAt = jp.a((String) null);
    } else if ("title".equals(fieldName)) {
      instance.title = jp.a((String) null);
    } else if ("updated_at".equals(fieldName)) {
      instance.updatedAt = jp.a((String) null);
    } else if ("url".equals(fieldName)) {
      instance.url = jp.a((String) null);
    }
  }

  @Override
  public void serialize(OTNewsContent object, JsonGenerator jgen, boolean writeStartAndEnd) {
    if (writeStartAndEnd) {
      jgen.d();
    }
    // Keys are written in alphabetical order. Null fields are left out, not written as JSON null.
    if (object.code != null) {
      jgen.a("code", object.code.intValue());
    }
    if (object.codeAtOops != null) {
      jgen.a("code_at_oops", object.codeAtOops.intValue());
    }
    if (object.html != null) {
      jgen.a("html", object.html);
    }
    if (object.image != null) {
      jgen.a("image", object.image);
    }
    if (object.publishedAt != null) {
      jgen.a("published_at", object.publishedAt);
    }
    if (object.title != null) {
      jgen.a("title", object.title);
    }
    if (object.updatedAt != null) {
      jgen.a("updated_at", object.updatedAt);
    }
    if (object.url != null) {
      jgen.a("url", object.url);
    }
    if (writeStartAndEnd) {
      jgen.e();
    }
  }
}
