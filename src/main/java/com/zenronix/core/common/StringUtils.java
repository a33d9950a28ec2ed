package com.zenronix.core.common;

/**
 * 字符串内容检查。
 */
public class StringUtils {

    /** @return 含有至少一个 0-9 数字时为 true */
    public static boolean hasDigit(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                return true;
            }
        }
        return false;
    }

    /** @return 含有至少一个英文字母时为 true */
    public static boolean hasLetter(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                return true;
            }
        }
        return false;
    }
}
