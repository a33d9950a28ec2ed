package com.zenronix.tim.common;

/**
 * Blank checks for parameters: null, empty and whitespace-only strings are blank.
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isWhitespace counts tabs and line breaks but not the no-break space
            // U+00A0, so a string of those is not blank.
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
