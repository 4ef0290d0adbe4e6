/*
 * Converts between JSON objects and OTAuth. parse steps through the keys, and parseField stores
 * description and remains as strings and result through BooleanOkNgConverter, skipping any other
 * key. serialize writes description and remains only when non-null and always hands result to the
 * converter.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import java.io.IOException;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public final class OTAuth$$JsonObjectMapper extends JsonMapper<OTAuth> {

    protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();

    @Override
    public final OTAuth parse(JsonParser jsonParser) throws IOException {
        OTAuth instance = new OTAuth();
        // A fresh parser has no current token, so it is moved once; a parser already on a nested
        // object's opening brace is left in place.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any non-object value yields null after its children are skipped.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips a nested value under an unknown key so the loop resumes on the next key.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public final void parseField(OTAuth instance, String fieldName, JsonParser jsonParser) throws IOException {

        // Strings are read with a null default, so "remains": null gives null and a number such as
        // 3 gives "3". A key that appears twice keeps its last value.
        if ("description".equals(fieldName)) instance.description = jsonParser.getValueAsString((String) null);
        else if ("remains".equals(fieldName)) instance.remains = jsonParser.getValueAsString((String) null);
        else if ("result".equals(fieldName)) instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);

    }

    @Override
    public final void serialize(OTAuth object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.description != null) {
            jsonGenerator.writeStringField("description", object.description);
        }
        if (object.remains != null) {
            jsonGenerator.writeStringField("remains", object.remains);
        }
        // result always goes to the converter, even when null.
        BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }

}
