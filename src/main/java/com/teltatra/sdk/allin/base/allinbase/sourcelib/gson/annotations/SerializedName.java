package com.teltatra.sdk.allin.base.allinbase.sourcelib.gson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The JSON name of a field, read by the SDK's {@link com.teltatra.sdk.allin.base.allinbase.sourcelib.gson.Gson}. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
    String value();
}
