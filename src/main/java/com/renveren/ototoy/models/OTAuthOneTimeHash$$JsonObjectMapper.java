package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Maps account_status onto accountStatus. Unknown keys are ignored.
 */
public final class OTAuthOneTimeHash$$JsonObjectMapper extends JsonMapper<OTAuthOneTimeHash> {

    protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();

    @Override
    public final OTAuthOneTimeHash parse(JsonParser jsonParser) {
        OTAuthOneTimeHash instance = new OTAuthOneTimeHash();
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
    public final void parseField(OTAuthOneTimeHash instance, String fieldName, JsonParser jsonParser) {

        // A JSON null leaves code null rather than zero.
        if ("account_status".equals(fieldName)) instance.accountStatus = jsonParser.a((String) null);
        else if ("code".equals(fieldName)) instance.code = (jsonParser.c() == JsonToken.VALUE_NULL) ? null : jsonParser.k();
        else if ("name".equals(fieldName)) instance.name = jsonParser.a((String) null);
        else if ("result".equals(fieldName)) instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);
        else if ("token".equals(fieldName)) instance.token = jsonParser.a((String) null);

    }

    @Override
    public final void serialize(OTAuthOneTimeHash object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) {
        if (writeStartAndEnd) {
            jsonGenerator.d();
        }
        if (object.accountStatus != null) {
            jsonGenerator.a("account_status", object.accountStatus);
        }
        // A null code drops the key rather than writing 0.
        if (object.code != null) {
            jsonGenerator.a("code", object.code.intValue());
        }
        if (object.name != null) {
            jsonGenerator.a("name", object.name);
        }
        // result is always passed to the converter, even when null.
        BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
        if (object.token != null) {
            jsonGenerator.a("token", object.token);
        }

        if (writeStartAndEnd) {
            jsonGenerator.e();
        }

    }

}
