package com.renveren.ototoy.utils;

import android.util.Log;

/**
 * A utility class that handles logging.
 */
public final class LogHelper {

    /**
     * Maximum tag length accepted by Android's Log.
     */
    private static final int MAX_TAG_LENGTH = 23;

    /**
     * Length of the tag prefix string, including the "_" separator.
     */
    private static final int PREFIX_LENGTH = "tunely_".length();

    /**
     * Tag created for Android's Log output, prefixed with "tunely_".
     * Long class names are cut so that the tag stays within the maximum tag length.
     */
    public static String getTag(Class clazz) {
        String tag = clazz.getSimpleName();
        if (tag.length() > (MAX_TAG_LENGTH - PREFIX_LENGTH)) {
            // keep the leading characters of the class name
            return "tunely_" + tag.substring(0, MAX_TAG_LENGTH - PREFIX_LENGTH - 1);
        }
        return "tunely_" + tag;
    }

    /**
     * Logs at {@link Log#INFO} level.
     */
    public static void info(String tag, Object... objects) {
        log(tag, Log.INFO, null, objects);
    }

    /**
     * Logs at {@link Log#WARN} level.
     */
    public static void warn(String tag, Object... objects) {
        log(tag, Log.WARN, null, objects);
    }

    /**
     * Logs at {@link Log#WARN} level, followed by the throwable's stack trace.
     */
    public static void warnWithThrowable(String tag, Throwable throwable, Object... objects) {
        log(tag, Log.WARN, throwable, objects);
    }

    /**
     * Logs at {@link Log#ERROR} level.
     */
    public static void error(String tag, Object... objects) {
        log(tag, Log.ERROR, null, objects);
    }

    /**
     * Logs at {@link Log#ERROR} level, followed by the throwable's stack trace.
     */
    public static void errorWithThrowable(String tag, Throwable throwable, Object... objects) {
        log(tag, Log.ERROR, throwable, objects);
    }

    private static void log(String tag, int severity, Throwable throwable, Object... objects) {
        if (!Log.isLoggable(tag, severity)) {
            return;
        }
        String message;
        if (throwable == null && objects != null && objects.length == 1) { // single object, no throwable
            message = String.valueOf(objects[0]);
        } else { // concatenate all objects, then the stack trace
            StringBuilder sb = new StringBuilder();
            if (objects != null) {
                for (Object object : objects) {
                    sb.append(object);
                }
            }
            if (throwable != null) {
                sb.append("\n");
                sb.append(Log.getStackTraceString(throwable));
            }
            message = sb.toString();
        }
        Log.println(severity, tag, message);
    }


    /**
     * The verbose and debug levels log nothing; their calls carry no message.
     */
    public static void verbose() {
    }

    public static void debug() {
    }
}
