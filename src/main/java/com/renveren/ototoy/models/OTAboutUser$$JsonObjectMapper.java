package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.renveren.ototoy.loganconverter.BooleanOkNgConverter;

import java.util.HashMap;
import java.util.Map;

// DO NOT EDIT
// Generated code using LoganSquare

public final class OTAboutUser$$JsonObjectMapper extends JsonMapper<OTAboutUser> {

    protected static final BooleanOkNgConverter COM_RENVEREN_OTOTOY_LOGANCONVERTER_OTJSONRESULTFORMATCONVERTER = new BooleanOkNgConverter();

    @Override
    public final OTAboutUser parse(com.fasterxml.jackson.core.JsonParser jsonParser) {
        OTAboutUser instance = new OTAboutUser();
        if (jsonParser.c() == null) {
            jsonParser.a();
        }
        if (jsonParser.c() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
            jsonParser.b();
            return null;
        }
        while (jsonParser.a() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
            String fieldName = jsonParser.d();
            jsonParser.a();
            parseField(instance, fieldName, jsonParser);
            jsonParser.b();
        }
        return instance;
    }

    @Override
    public final void parseField(OTAboutUser instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) {
        if ("aboutUser".equals(fieldName)) {
            if (jsonParser.c() == com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
                HashMap<String, String> mapValue = new HashMap<String, String>();
                while (jsonParser.a() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
                    String key = jsonParser.f();
                    jsonParser.a();
                    if (jsonParser.c() == com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                        mapValue.put(key, null);
                        continue;
                    }
                    mapValue.put(key, jsonParser.a((String) null));
                }
                instance.aboutUser = mapValue;
            } else {
                instance.aboutUser = null;
            }
        } else if ("result".equals(fieldName)) {
            instance.result = COM_RENVEREN_OTOTOY_LOGANCONVERTER_OTJSONRESULTFORMATCONVERTER.parse(jsonParser);
        }
    }

    @Override
    public final void serialize(OTAboutUser object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) {
        if (writeStartAndEnd) {
            jsonGenerator.d();
        }
        Map<String, String> lmAboutUser = object.aboutUser;
        if (lmAboutUser != null) {
            jsonGenerator.a("aboutUser");
            jsonGenerator.d();
            for (Map.Entry<String, String> entry : lmAboutUser.entrySet()) {
                jsonGenerator.a(entry.getKey().toString());
                if (entry.getValue() != null) jsonGenerator.b(entry.getValue());
            }
            jsonGenerator.e();
        }
        COM_RENVEREN_OTOTOY_LOGANCONVERTER_OTJSONRESULTFORMATCONVERTER.serialize(object.result, "result", true, jsonGenerator);
        if (writeStartAndEnd) {
            jsonGenerator.e();
        }
    }
}
