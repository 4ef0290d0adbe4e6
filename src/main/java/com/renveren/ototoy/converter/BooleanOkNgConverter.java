package com.renveren.ototoy.converter;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

// API "result" values: "OK" is true, "NG" (or anything else) is false; a missing or null value stays null.
public class BooleanOkNgConverter extends StringBasedTypeConverter<Boolean> {

    @Override
    public Boolean getFromString(String string) {
        return string == null ? null : "OK".equals(string);
    }

    @Override
    public String convertToString(Boolean object) {
        return object == null ? null : (object ? "OK" : "NG");
    }
}
