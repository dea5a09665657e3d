/*
 * Wraps one Gson instance whose field naming strategy reads the SDK's own SerializedName
 * annotation, so JSON keys come from that annotation where a field has it.
 */
package com.teltatra.sdk.allin.base.allinbase.sourcelib.gson;

import com.google.gson.GsonBuilder;
import com.teltatra.sdk.allin.base.allinbase.sourcelib.gson.annotations.SerializedName;

import java.lang.reflect.Type;

/** The SDK's Gson: hands on to Gson, naming fields by the SDK's {@link SerializedName}. */
public class Gson {
    private final com.google.gson.Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                SerializedName name = field.getAnnotation(SerializedName.class);
                // A field without the annotation keeps its Java name, such as mSessionId.
                return name != null ? name.value() : field.getName();
            })
            .create();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
