/*
 * Builds and splits keys made of slash-separated categories and an optional value after a pipe.
 * For example, buildKey("v", "a", "b") gives a/b|v, which splitCategories turns back into [a, b]
 * and extractValue into v.
 */
package com.renveren.ototoy.utils;

/**
 * Helper class to build and split keys of the form {@code category/category|value}.
 */
public final class CategoryKeys {

    /**
     * Joins the categories with {@code /} and appends the given value after {@code |}.
     */
    public static String buildKey(String value, String... categories) {
        StringBuilder sb = new StringBuilder();
        if (categories != null) {
            for (int i = 0; i < categories.length; i++) {
                // A category may not contain either separator, but a null category passes and is
                // appended as the text null.
                boolean isValid = categories[i] == null || (categories[i].indexOf('/') < 0 && categories[i].indexOf('|') < 0);
                if (!isValid) {
                    throw new IllegalArgumentException("Invalid category: " + categories[i]);
                }
                sb.append(categories[i]);
                if (i < categories.length - 1) {
                    sb.append('/');
                }
            }
        }

        if (value != null) {
            sb.append('|').append(value);
        }

        return sb.toString();
    }

    public static String[] splitCategories(String key) {
        int pipe = key.indexOf('|');
        String parts = (pipe >= 0 ? key.substring(0, pipe) : key);
        return parts.split("/");
    }

    public static String extractValue(String key) {
        int pipe = key.indexOf('|');
        // Splitting at the first pipe keeps a value containing | or / whole, and a key without a
        // pipe gives null.
        return (pipe >= 0 ? key.substring(pipe + 1) : null);
    }
}
