package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Class that handles serialization and deserialization of OTPopularWord objects using Jackson.
 */
public final class OTPopularWord$$JsonObjectMapper extends JsonMapper<OTPopularWord> {
  /**
   * Returns null instead of an instance when the current token is not START_OBJECT.
   */
  @Override
  public OTPopularWord parse(JsonParser jp) {
    OTPopularWord instance = new OTPopularWord();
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
  public void parseField(OTPopularWord instance, String fieldName, JsonParser jp) {
    if ("count".equals(fieldName)) {
      // A JSON null count stays null rather than becoming 0.
      instance.count = (jp.c() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) ? jp.k() : null;
    } else if ("word".equals(fieldName)) {
      instance.word = jp.a((String) null);
    }
  }

  @Override
  public void serialize(OTPopularWord object, JsonGenerator jgen, boolean writeStartAndEnd) {
    if (writeStartAndEnd) {
      jgen.d();
    }
    // Null fields are left out of the output, so a round trip never turns null into 0 or "".
    if (object.count != null) {
      jgen.a("count", object.count.intValue());
    }
    if (object.word != null) {
      jgen.a("word", object.word);
    }
    if (writeStartAndEnd) {
      jgen.e();
    }
  }
}
