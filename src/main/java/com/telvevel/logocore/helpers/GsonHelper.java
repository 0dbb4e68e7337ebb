/*
 * Shared Gson wrapper that leaves out fields annotated with GsonExclude when both parsing and
 * serializing. It turns a JsonParseException into a null result after recording it to Crashlytics.
 * A single Gson instance is created on first use and then reused by both directions.
 */
package com.telvevel.logocore.helpers;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class GsonHelper {

    private static Gson gson;

    private static Gson getGson() {

        // The lazy creation is not synchronized; concurrent first calls may each build an
        // instance, and all of them are configured the same way.
        if (gson == null) {
            gson = new GsonBuilder().setExclusionStrategies(new AnnotationExclusionStrategy()).create();
        }

        return gson;
    }
    /**
     * Only exceptions of type JsonParseException are caught, recorded and turned into null. Other exceptions
     * propagate.
     */
    @Nullable
    public static <T> T fromJson(String json, Class<T> classOfT) {

        try {
            return getGson().fromJson(json, classOfT);
        }catch (JsonParseException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }
    }

    /**
     * Returns null when serialization throws JsonParseException.
     */
    @Nullable
    public static String toJson(Object object){

        try {
            return getGson().toJson(object);
        } catch (JsonParseException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }
    }

    /**
     * Fields are skipped only by annotation; no class is ever skipped.
     */
    public static class AnnotationExclusionStrategy implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(GsonExclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface GsonExclude {}
}
