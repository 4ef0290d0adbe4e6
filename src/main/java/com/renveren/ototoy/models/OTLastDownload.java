/*
 * Holds the lastDownload text and a converted result from one response. Under NONPRIVATE_FIELDS,
 * LoganSquare maps lastDownload even without @JsonField, while result keeps its annotation to name
 * the converter.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class OTLastDownload {
    public String lastDownload;
    @JsonField(typeConverter = BooleanOkNgConverter.class) public Boolean result;

    @Override
    public String toString() {
        return "OTLastDownload{" +
                "result=" + result +
                ", lastDownload='" + lastDownload + '\'' + '}';
    }
}
