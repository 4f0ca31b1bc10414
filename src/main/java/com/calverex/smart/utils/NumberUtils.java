package com.calverex.smart.utils;

/**
 * Number parsing that never throws.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /** The number the text holds, 0 for null or text that is not a whole number. */
    public static long toLong(String text) {
        try {
            // The text is trimmed first, so " 42 " gives 42; "4.2" and anything past
            // Long.MAX_VALUE give 0.
            return text == null ? 0L : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
