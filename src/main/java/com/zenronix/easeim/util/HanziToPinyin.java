package com.zenronix.easeim.util;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Small name-to-initial converter for sorting contacts. Runs of Latin letters and digits become
 * one LATIN token whose target is the text itself. A Chinese character becomes a PINYIN token
 * whose target is only the upper-case initial of its pinyin: the level-1 characters of GB2312
 * (the 3755 common ones) are stored in pinyin order, so the initial is found by comparing the
 * character's GB2312 code with the codes of the first character of each initial (23 boundary
 * characters, no table). Rarer characters and other symbols become UNKNOWN tokens with the
 * character itself as target.
 */
public class HanziToPinyin {

    /** First GB2312 level-1 character of each pinyin initial (there are none for I, U, V). */
    private static final String BOUNDARY_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String BOUNDARY_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    /** Last code of GB2312 level 1. */
    private static final int LEVEL1_END = 0xD7F9;

    private static HanziToPinyin instance;

    private final Charset gb2312;
    private final int[] boundaries;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** Original text of the token. */
        public String source;
        /** Latin text as is, or the pinyin initial of a Chinese character. */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        Charset cs = null;
        try {
            cs = Charset.forName("GB2312");
        } catch (Exception e) {
            // no GB2312 on this platform: Chinese characters become UNKNOWN tokens
        }
        gb2312 = cs;
        boundaries = new int[BOUNDARY_CHARS.length()];
        for (int i = 0; i < boundaries.length; i++) {
            boundaries[i] = gbCode(BOUNDARY_CHARS.charAt(i));
        }
    }

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    /** Two-byte GB2312 code of the character, or -1. */
    private int gbCode(char c) {
        if (gb2312 == null) {
            return -1;
        }
        byte[] b = String.valueOf(c).getBytes(gb2312);
        if (b.length != 2) {
            return -1;
        }
        return ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
    }

    /** Upper-case pinyin initial of a common Chinese character, or null. */
    private String initialOf(char c) {
        int code = gbCode(c);
        if (code < 0 || boundaries[0] < 0 || code < boundaries[0] || code > LEVEL1_END) {
            return null;
        }
        int i = boundaries.length - 1;
        while (i > 0 && code < boundaries[i]) {
            i--;
        }
        return String.valueOf(BOUNDARY_LETTERS.charAt(i));
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            if (Character.isWhitespace(c)) {
                continue;
            }
            String initial = initialOf(c);
            if (initial != null) {
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), initial));
            } else {
                tokens.add(new Token(Token.UNKNOWN, String.valueOf(c), String.valueOf(c)));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }
}
