/*
 * Converts between JSON objects and OTAuthOneTimeHash. parse walks the keys, and parseField reads
 * account_status, name and token as strings, code as a nullable integer and result through
 * BooleanOkNgConverter, skipping other keys. serialize writes each field only when non-null,
 * except result, which always goes to the converter.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import java.io.IOException;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public final class OTAuthOneTimeHash$$JsonObjectMapper extends JsonMapper<OTAuthOneTimeHash> {

    /**
     * Shared by parseField and serialize for the result key.
     */
    protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();

    @Override
    public final OTAuthOneTimeHash parse(JsonParser jsonParser) throws IOException {
        OTAuthOneTimeHash instance = new OTAuthOneTimeHash();
        // A fresh parser is advanced once; a parser already on the object's opening brace is left
        // where it is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A non-object value returns null after its children are skipped, so the caller's parser
        // stays in step.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips a nested value under an unknown key so the next nextToken reaches the next
            // key.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public final void parseField(OTAuthOneTimeHash instance, String fieldName, JsonParser jsonParser) throws IOException {

        // The JSON key account_status fills accountStatus. For code, "code": 15 gives 15 and
        // "code": null gives null, while a non-numeric token makes getIntValue throw.
        if ("account_status".equals(fieldName)) instance.accountStatus = jsonParser.getValueAsString((String) null);
        else if ("code".equals(fieldName)) instance.code = (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : jsonParser.getIntValue();
        else if ("name".equals(fieldName)) instance.name = jsonParser.getValueAsString((String) null);
        else if ("result".equals(fieldName)) instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);
        else if ("token".equals(fieldName)) instance.token = jsonParser.getValueAsString((String) null);

    }

    @Override
    public final void serialize(OTAuthOneTimeHash object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.accountStatus != null) {
            jsonGenerator.writeStringField("account_status", object.accountStatus);
        }
        if (object.code != null) {
            jsonGenerator.writeNumberField("code", object.code.intValue());
        }
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name);
        }
        // result is not null-checked; the converter decides what to write.
        BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
        if (object.token != null) {
            jsonGenerator.writeStringField("token", object.token);
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }

    }

}
