package com.renveren.ototoy.converter;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

// API flag values: "t" is true, "f" (or anything else) is false; a missing or null value stays null.
public class BooleanTfConverter extends StringBasedTypeConverter<Boolean> {

    @Override
    public Boolean getFromString(String string) {
        return string == null ? null : "t".equals(string);
    }

    @Override
    public String convertToString(Boolean object) {
        return object == null ? null : (object ? "t" : "f");
    }
}
