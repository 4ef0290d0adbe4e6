/*
 * Converts between JSON objects and OTAuthMerge. parse walks the keys, and parseField stores
 * deleted, description and remains as strings and result through BooleanOkNgConverter, skipping
 * any other key. serialize writes each string only when non-null and always passes result to the
 * converter.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import java.io.IOException;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public final class OTAuthMerge$$JsonObjectMapper extends JsonMapper<OTAuthMerge> {

    /**
     * One converter instance is shared by parsing and serializing.
     */
    protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();

    @Override
    public final OTAuthMerge parse(JsonParser jsonParser) throws IOException {
        OTAuthMerge instance = new OTAuthMerge();
        // Moves a fresh parser onto its first token; a parser already on the opening brace of a
        // nested object is not advanced.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A non-object value such as null or an array returns null, with its contents skipped.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips an unread object or array under an unknown key; after a scalar it has no
            // effect.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public final void parseField(OTAuthMerge instance, String fieldName, JsonParser jsonParser) throws IOException {

        // Each string uses a null default, so a JSON null leaves the field null and a number or
        // boolean is stored as its text.
        if ("deleted".equals(fieldName)) instance.deleted = jsonParser.getValueAsString((String) null);
        else if ("description".equals(fieldName)) instance.description = jsonParser.getValueAsString((String) null);
        else if ("remains".equals(fieldName)) instance.remains = jsonParser.getValueAsString((String) null);
        else if ("result".equals(fieldName)) instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);

    }

    @Override
    public final void serialize(OTAuthMerge object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.deleted != null) {
            jsonGenerator.writeStringField("deleted", object.deleted);
        }
        if (object.description != null) {
            jsonGenerator.writeStringField("description", object.description);
        }
        if (object.remains != null) {
            jsonGenerator.writeStringField("remains", object.remains);
        }
        // result is passed even when null; what that writes depends on the converter.
        BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }

}
