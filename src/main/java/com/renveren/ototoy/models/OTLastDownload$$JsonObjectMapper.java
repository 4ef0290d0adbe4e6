/*
 * Reads and writes OTLastDownload, a two-key object with a lastDownload string and a result value.
 * parseField stores lastDownload as text and routes result through the shared
 * BooleanOkNgConverter. serialize writes lastDownload only when non-null and always passes result
 * to the converter.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import java.io.IOException;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Class that handles serialization and deserialization of OTLastDownload objects using Jackson.
 */
public final class OTLastDownload$$JsonObjectMapper extends JsonMapper<OTLastDownload> {
  /**
   * One converter instance shared by parse and serialize.
   */
  protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();
  @Override
  public OTLastDownload parse(JsonParser jp) throws IOException {
    OTLastDownload instance = new OTLastDownload();
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(instance, fieldName, jp);
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(OTLastDownload instance, String fieldName, JsonParser jp) throws IOException {
    if ("lastDownload".equals(fieldName)) {
      // A JSON null yields null; a number is stored as its text form, so 42 becomes "42".
      instance.lastDownload = jp.getValueAsString((String) null);
    } else if ("result".equals(fieldName)) {
      instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jp);
    }
  }

  @Override
  public void serialize(OTLastDownload object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    if (object.lastDownload != null) {
      // Keys here are camelCase, unlike the snake_case keys used by the article and news-content
      // mappers.
      jgen.writeStringField("lastDownload", object.lastDownload);
    }
    BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jgen);
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
