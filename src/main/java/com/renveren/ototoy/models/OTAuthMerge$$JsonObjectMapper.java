package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Handles "deleted", "description", "remains" and "result". Unknown keys are ignored.
 */
public final class OTAuthMerge$$JsonObjectMapper extends JsonMapper<OTAuthMerge> {

    protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();

    @Override
    public final OTAuthMerge parse(JsonParser jsonParser) {
        OTAuthMerge instance = new OTAuthMerge();
        if (jsonParser.c() == null) {
            jsonParser.a();
        }
        // Non-object input yields null rather than an instance.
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
    public final void parseField(OTAuthMerge instance, String fieldName, JsonParser jsonParser) {

        if ("deleted".equals(fieldName)) instance.deleted = jsonParser.a((String) null);
        else if ("description".equals(fieldName)) instance.description = jsonParser.a((String) null);
        else if ("remains".equals(fieldName)) instance.remains = jsonParser.a((String) null);
        else if ("result".equals(fieldName)) instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);

    }

    @Override
    public final void serialize(OTAuthMerge object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) {
        if (writeStartAndEnd) {
            jsonGenerator.d();
        }
        // Null strings are left out of the output. result is always passed to the converter, even
        // when null.
        if (object.deleted != null) {
            jsonGenerator.a("deleted", object.deleted);
        }
        if (object.description != null) {
            jsonGenerator.a("description", object.description);
        }
        if (object.remains != null) {
            jsonGenerator.a("remains", object.remains);
        }
        BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
        if (writeStartAndEnd) {
            jsonGenerator.e();
        }
    }

}
