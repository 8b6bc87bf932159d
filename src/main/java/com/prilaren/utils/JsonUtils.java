/*
 * Converts between JSON strings and Java objects through one static Jackson ObjectMapper that
 * every method uses. Each read method first turns off FAIL_ON_UNKNOWN_PROPERTIES, so JSON fields
 * with no matching property are skipped rather than rejected. Because the mapper is shared, that
 * setting stays in force for later calls. fromJson and toJson pass Jackson exceptions to the
 * caller. The Safe and Generic variants log the exception under an empty tag and return null.
 * buildJavaType supplies fromJsonGeneric with a parameterized target type.
 */
package com.prilaren.utils;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtils {
    /**
     * Shared by all methods, so a configuration change made by one method affects every other
     * caller.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    public static <T> T fromJson(String json, Class<T> clazz) throws IOException {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.readValue(json, clazz);
    }

    public static <T> T fromJson(String json, TypeReference<T> typeReference) throws IOException {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.readValue(json, typeReference);
    }

    public static String toJson(Object object) throws JsonProcessingException {
        return mapper.writeValueAsString(object);
    }

    /**
     * Builds a generic type from a raw class and its type arguments; for example,
     * buildJavaType(List.class, String.class) yields List<String>.
     */
    public static JavaType buildJavaType(Class<?> outClass, Class<?>... inClasses) {
        return mapper.getTypeFactory().constructParametricType(outClass, inClasses);
    }

    public static <T> T fromJsonSafe(String json, Class<T> clazz) {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            Log.e("", e.toString());
            return null;
        }
    }

    public static <T> T fromJsonSafe(String json, TypeReference<T> typeReference) {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return mapper.readValue(json, typeReference);
        } catch (Exception e) {
            Log.e("", e.toString());
            return null;
        }
    }

    /**
     * T is inferred at the call site and is not checked against outClass, so a mismatched
     * assignment fails only when the result is used.
     */
    public static <T> T fromJsonGeneric(String json, Class<?> outClass, Class<?>... inClasses) {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        JavaType javaType = buildJavaType(outClass, inClasses);
        try {
            return mapper.readValue(json, javaType);
        } catch (Exception e) {
            Log.e("", e.toString());
            return null;
        }
    }

    public static String toJsonSafe(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            Log.e("", e.toString());
            return null;
        }
    }
}
