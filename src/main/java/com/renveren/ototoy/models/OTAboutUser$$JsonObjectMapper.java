package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

// DO NOT EDIT
// Generated code using LoganSquare

public final class OTAboutUser$$JsonObjectMapper extends JsonMapper<OTAboutUser> {

    protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();

    @Override
    public final OTAboutUser parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
        OTAboutUser instance = new OTAboutUser();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public final void parseField(OTAboutUser instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
        if ("aboutUser".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
                HashMap<String, String> mapValue = new HashMap<String, String>();
                while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
                    String key = jsonParser.getText();
                    jsonParser.nextToken();
                    if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                        mapValue.put(key, null);
                        continue;
                    }
                    mapValue.put(key, jsonParser.getValueAsString((String) null));
                }
                instance.aboutUser = mapValue;
            } else {
                instance.aboutUser = null;
            }
        } else if ("result".equals(fieldName)) {
            instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);
        }
    }

    @Override
    public final void serialize(OTAboutUser object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        Map<String, String> lmAboutUser = object.aboutUser;
        if (lmAboutUser != null) {
            jsonGenerator.writeFieldName("aboutUser");
            jsonGenerator.writeStartObject();
            for (Map.Entry<String, String> entry : lmAboutUser.entrySet()) {
                jsonGenerator.writeFieldName(entry.getKey().toString());
                if (entry.getValue() != null) jsonGenerator.writeString(entry.getValue());
                else jsonGenerator.writeNull();
            }
            jsonGenerator.writeEndObject();
        }
        BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
