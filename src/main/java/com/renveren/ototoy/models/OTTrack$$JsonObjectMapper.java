/*
 * Converts OTTrack to and from JSON with the Jackson streaming parser and generator. parse walks
 * one JSON object field by field and hands each key and its value to parseField, which matches the
 * snake_case key and stores the value in the matching OTTrack field; unknown keys are ignored.
 * serialize writes the same keys back in alphabetical order, reading some values through OTTrack's
 * getters and others straight from the fields. The three Boolean fields go through one shared
 * converter instance in both directions.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import java.io.IOException;
import com.renveren.ototoy.converter.BooleanTfConverter;

public final class OTTrack$$JsonObjectMapper extends JsonMapper<OTTrack> {
  /**
   * Static, so every parse and serialize call on this mapper uses the same instance for
   * articles_exist, clipped and shown_in_app.
   */
  protected static final BooleanTfConverter BOOLEAN_TF_CONVERTER = new BooleanTfConverter();

  /**
   * Builds a fresh OTTrack for each call, so values from an earlier parse never leak into the next
   * one.
   */
  @Override
  public OTTrack parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    OTTrack result = new OTTrack();
    // A parser that has not read anything yet has no current token, and advancing once puts it on
    // the first token. A parser already positioned on an element, as when OTTracks' mapper calls
    // this inside its array loop, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null, number or string here gives null instead of an object. skipChildren moves the
    // parser only when this token opens an array.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a FIELD_NAME token, and the following nextToken moves onto its value, so
    // parseField always sees the value as the current token. The loop stops on this object's
    // END_OBJECT, which leaves the parser where a caller's loop expects it.
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(result, fieldName, jsonParser);
      // If the value was an object or array that parseField did not consume, such as an unknown
      // key holding an object, this jumps to its closing token so the next nextToken lands on the
      // following key. On scalar values it does nothing.
      jsonParser.skipChildren();
    }
    return result;
  }

  /**
   * Keys are matched case-sensitively with equals. A key that matches no branch leaves the
   * instance untouched, and a repeated key overwrites the earlier value.
   */
  @Override
  public void parseField(OTTrack instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    if ("acode".equals(fieldName)) {
      // Integer fields store null for a JSON null. Any other token is read with getIntValue, which
      // throws for non-numeric tokens and for numbers outside the int range, so "acode": "12"
      // fails rather than being converted.
      instance.acode = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getIntValue() : null;
    } else if ("album_price".equals(fieldName)) {
      // String fields use getValueAsString with a null default. A JSON string is kept as is, other
      // scalars become their text ("album_price": 500 becomes "500"), and JSON null, objects and
      // arrays all give null.
      instance.albumPrice = jsonParser.getValueAsString((String) null);
    } else if ("aname".equals(fieldName)) {
      instance.aname = jsonParser.getValueAsString((String) null);
    } else if ("articles_exist".equals(fieldName)) {
      // The converter reads the current token itself, and there is no null check here, so the
      // converter alone decides what a JSON null becomes.
      instance.articlesExist = BOOLEAN_TF_CONVERTER.parse(jsonParser);
    } else if ("attachment".equals(fieldName)) {
      instance.attachment = jsonParser.getValueAsString((String) null);
    } else if ("ayomi".equals(fieldName)) {
      instance.ayomi = jsonParser.getValueAsString((String) null);
    } else if ("bit_depth".equals(fieldName)) {
      instance.bitDepth = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getIntValue() : null;
    } else if ("cleared_at".equals(fieldName)) {
      instance.clearedAt = jsonParser.getValueAsString((String) null);
    } else if ("clipped".equals(fieldName)) {
      instance.clipped = BOOLEAN_TF_CONVERTER.parse(jsonParser);
    } else if ("code".equals(fieldName)) {
      instance.code = jsonParser.getValueAsString((String) null);
    } else if ("disc_num".equals(fieldName)) {
      instance.discNum = jsonParser.getValueAsString((String) null);
    } else if ("duration".equals(fieldName)) {
      instance.duration = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getIntValue() : null;
    } else if ("expires_at".equals(fieldName)) {
      instance.expiresAt = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getIntValue() : null;
    } else if ("freq".equals(fieldName)) {
      instance.freq = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getIntValue() : null;
    } else if ("jacket_path".equals(fieldName)) {
      instance.jacketPath = jsonParser.getValueAsString((String) null);
    } else if ("num_in_package".equals(fieldName)) {
      instance.numInPackage = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getIntValue() : null;
    } else if ("pcode".equals(fieldName)) {
      instance.pcode = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getIntValue() : null;
    } else if ("permitted_format".equals(fieldName)) {
      instance.permittedFormat = jsonParser.getValueAsString((String) null);
    } else if ("possible_formats_when_free".equals(fieldName)) {
      instance.possibleFormatsWhenFree = jsonParser.getValueAsString((String) null);
    } else if ("ptitle".equals(fieldName)) {
      instance.ptitle = jsonParser.getValueAsString((String) null);
    } else if ("purchase_date".equals(fieldName)) {
      instance.purchaseDate = jsonParser.getValueAsString((String) null);
    } else if ("purchased_format".equals(fieldName)) {
      instance.purchasedFormat = jsonParser.getValueAsString((String) null);
    } else if ("row_number".equals(fieldName)) {
      instance.rowNumber = jsonParser.getValueAsString((String) null);
    } else if ("salt".equals(fieldName)) {
      instance.salt = jsonParser.getValueAsString((String) null);
    } else if ("shown_in_app".equals(fieldName)) {
      instance.shownInApp = BOOLEAN_TF_CONVERTER.parse(jsonParser);
    } else if ("streamable_formats".equals(fieldName)) {
      instance.streamableFormats = jsonParser.getValueAsString((String) null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString((String) null);
    } else if ("total_nrows".equals(fieldName)) {
      instance.totalNrows = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getIntValue() : null;
    } else if ("track_num".equals(fieldName)) {
      instance.trackNum = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getIntValue() : null;
    } else if ("trial_start".equals(fieldName)) {
      instance.trialStart = jsonParser.getValueAsString((String) null);
    }
  }

  /**
   * With writeStartAndEnd false, only the fields are written, so a caller can put them inside an
   * object it has already opened; OTTracks' mapper passes true for each list element. A field is
   * left out when the value checked for it is null.
   */
  @Override
  public void serialize(OTTrack object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Checks and writes through getAcode, which turns a null acode into -1, so a track with no
    // acode is written as "acode": -1 instead of being omitted. getDiscNum, getDuration,
    // getNumInPackage, getPcode, getPtitle, getTitle and getTrackNum below behave the same way
    // with their own placeholders.
    if (object.getAcode() != null) {
      jsonGenerator.writeNumberField("acode", object.getAcode().intValue());
    }
    if (object.albumPrice != null) {
      jsonGenerator.writeStringField("album_price", object.albumPrice);
    }
    if (object.aname != null) {
      jsonGenerator.writeStringField("aname", object.aname);
    }
    // Boolean fields are passed to the converter even when null, and true asks it to write the
    // field name as well.
    BOOLEAN_TF_CONVERTER.serialize(object.articlesExist, "articles_exist", true, jsonGenerator);
    if (object.attachment != null) {
      jsonGenerator.writeStringField("attachment", object.attachment);
    }
    if (object.ayomi != null) {
      jsonGenerator.writeStringField("ayomi", object.ayomi);
    }
    if (object.bitDepth != null) {
      jsonGenerator.writeNumberField("bit_depth", object.bitDepth.intValue());
    }
    if (object.clearedAt != null) {
      jsonGenerator.writeStringField("cleared_at", object.clearedAt);
    }
    BOOLEAN_TF_CONVERTER.serialize(object.clipped, "clipped", true, jsonGenerator);
    if (object.code != null) {
      jsonGenerator.writeStringField("code", object.code);
    }
    // getDiscNum maps null to the string "0", so disc_num is always present in the output.
    if (object.getDiscNum() != null) {
      jsonGenerator.writeStringField("disc_num", object.getDiscNum());
    }
    if (object.getDuration() != null) {
      jsonGenerator.writeNumberField("duration", object.getDuration().intValue());
    }
    // Fields read directly rather than through a getter are really omitted when null: a null
    // expiresAt produces no expires_at key.
    if (object.expiresAt != null) {
      jsonGenerator.writeNumberField("expires_at", object.expiresAt.intValue());
    }
    if (object.freq != null) {
      jsonGenerator.writeNumberField("freq", object.freq.intValue());
    }
    if (object.jacketPath != null) {
      jsonGenerator.writeStringField("jacket_path", object.jacketPath);
    }
    if (object.getNumInPackage() != null) {
      jsonGenerator.writeNumberField("num_in_package", object.getNumInPackage().intValue());
    }
    if (object.getPcode() != null) {
      jsonGenerator.writeNumberField("pcode", object.getPcode().intValue());
    }
    if (object.permittedFormat != null) {
      jsonGenerator.writeStringField("permitted_format", object.permittedFormat);
    }
    if (object.possibleFormatsWhenFree != null) {
      jsonGenerator.writeStringField("possible_formats_when_free", object.possibleFormatsWhenFree);
    }
    // getPtitle trims the text and maps null to "unknown title", so "  Live  " is written as
    // "Live", and a missing ptitle still produces a ptitle key.
    if (object.getPtitle() != null) {
      jsonGenerator.writeStringField("ptitle", object.getPtitle());
    }
    if (object.purchaseDate != null) {
      jsonGenerator.writeStringField("purchase_date", object.purchaseDate);
    }
    if (object.purchasedFormat != null) {
      jsonGenerator.writeStringField("purchased_format", object.purchasedFormat);
    }
    if (object.rowNumber != null) {
      jsonGenerator.writeStringField("row_number", object.rowNumber);
    }
    if (object.salt != null) {
      jsonGenerator.writeStringField("salt", object.salt);
    }
    BOOLEAN_TF_CONVERTER.serialize(object.shownInApp, "shown_in_app", true, jsonGenerator);
    if (object.streamableFormats != null) {
      jsonGenerator.writeStringField("streamable_formats", object.streamableFormats);
    }
    // The same trimming and "unknown title" placeholder apply to title.
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (object.totalNrows != null) {
      jsonGenerator.writeNumberField("total_nrows", object.totalNrows.intValue());
    }
    if (object.getTrackNum() != null) {
      jsonGenerator.writeNumberField("track_num", object.getTrackNum().intValue());
    }
    if (object.trialStart != null) {
      jsonGenerator.writeStringField("trial_start", object.trialStart);
    }
    // Closes the object only when this call opened it, so start and end writes stay paired.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
