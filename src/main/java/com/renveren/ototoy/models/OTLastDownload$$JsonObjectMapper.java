package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Class that handles serialization and deserialization of OTLastDownload objects using Jackson.
 */
public final class OTLastDownload$$JsonObjectMapper extends JsonMapper<OTLastDownload> {
  /**
   * One converter instance serves every parse and serialize call of this mapper.
   */
  protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();
  @Override
  public OTLastDownload parse(JsonParser jp) {
    OTLastDownload instance = new OTLastDownload();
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
  public void parseField(OTLastDownload instance, String fieldName, JsonParser jp) {
    // The key is the camelCase "lastDownload", unlike the snake_case keys of the article models.
    if ("lastDownload".equals(fieldName)) {
      instance.lastDownload = jp.a((String) null);
    } else if ("result".equals(fieldName)) {
      instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jp);
    }
  }

  @Override
  public void serialize(OTLastDownload object, JsonGenerator jgen, boolean writeStartAndEnd) {
    if (writeStartAndEnd) {
      jgen.d();
    }
    if (object.lastDownload != null) {
      jgen.a("lastDownload", object.lastDownload);
    }
    // Unlike lastDownload, result is not skipped when null; the converter receives it either way.
    BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jgen);
    if (writeStartAndEnd) {
      jgen.e();
    }
  }
}
