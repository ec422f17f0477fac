/*
 * Turns JSON text into typed objects or maps, and beans into maps, through one shared
 * ObjectMapper. The text overload of toMap parses, while the bean overload uses Jackson's value
 * conversion and never writes text.
 */
package com.common.framework.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON through Jackson; text that is not valid JSON throws UncheckedIOException.
 */
public class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T convertValue(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (IOException e) {
            // Wrapping the checked exception lets callers such as toMap skip a throws clause.
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(String json) {
        return convertValue(json, Map.class);
    }

    /**
     * The bean's readable properties, by name.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(Object bean) {
        return MAPPER.convertValue(bean, Map.class);
    }
}
