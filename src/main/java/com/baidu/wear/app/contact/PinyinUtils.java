/*
 * Derives pinyin forms of a string so that contact names and keywords can be compared: full
 * pinyin, initials, shengmu and yunmu splits, and fuzzy forms. Each method follows the same steps.
 * It checks that the whole string is CJK ideographs in U+4E00 to U+9FA5, converts it with the
 * shared PinyinConverter, and concatenates a transformation of each token. The fuzzy forms fold
 * similar sounds together by text replacement, so that for example l and n, or f and h, compare
 * equal.
 */
package com.baidu.wear.app.contact;

import com.baidu.wear.app.voice.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Pinyin variants used to match contact names. Input that is not all Chinese is only lower-cased.
 * Only tokens of type 2 are used.
 */
public class PinyinUtils {
    private static final Pattern CHINESE_PATTERN = Pattern.compile("^[\\u4E00-\\u9FA5]+$");

    /**
     * Takes the first letter of each syllable after mapping every l to n and every f to h, so a
     * syllable "li" adds 'n' and "fang" adds 'h'.
     */
    public static String fuzzyInitials(String str) {
        if (!CHINESE_PATTERN.matcher(str).matches())
            return str.toLowerCase();
        ArrayList<PinyinConverter.Token> tokens = PinyinConverter.getInstance().convert(str);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            PinyinConverter.Token pt = tokens.get(i);
            if (pt.type == 2)
                sb.append(pt.pinyin.toLowerCase().replace("l", "n").replace("f", "h").charAt(0));
        }
        return sb.toString();
    }

    /**
     * Takes the first letter of each syllable: "zhang" adds 'z' and "san" adds 's'.
     */
    public static String initials(String str) {
        if (!CHINESE_PATTERN.matcher(str).matches())
            return str.toLowerCase();
        ArrayList<PinyinConverter.Token> tokens = PinyinConverter.getInstance().convert(str);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            PinyinConverter.Token pt = tokens.get(i);
            if (pt.type == 2)
                sb.append(pt.pinyin.toLowerCase().charAt(0));
        }
        return sb.toString();
    }

    /**
     * Concatenates the lower-cased pinyin of each syllable; an empty string fails the pattern and
     * comes back empty.
     */
    public static String fullPinyin(String str) {
        if (!CHINESE_PATTERN.matcher(str).matches())
            return str.toLowerCase();
        ArrayList<PinyinConverter.Token> tokens = PinyinConverter.getInstance().convert(str);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            PinyinConverter.Token pt = tokens.get(i);
            if (pt.type == 2)
                sb.append(pt.pinyin.toLowerCase());
        }
        return sb.toString();
    }


    /**
     * Folds zh, ch and sh into z, c and s, and l and f into n and h, across the whole syllable, so
     * "zhang" becomes "zang" and "lin" becomes "nin".
     */
    public static String fuzzyShengmu(String str) {
        if (!CHINESE_PATTERN.matcher(str).matches())
            return str.toLowerCase();
        ArrayList<PinyinConverter.Token> tokens = PinyinConverter.getInstance().convert(str);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            PinyinConverter.Token pt = tokens.get(i);
            if (pt.type == 2)
                sb.append(pt.pinyin.toLowerCase().replace("ch", "c").replace("sh", "s").replace("zh", "z").replace("l", "n").replace("f", "h"));
        }
        return sb.toString();
    }

    /**
     * Folds ang, eng and ing into an, en and in, so "zhang" becomes "zhan" and "ying" becomes
     * "yin".
     */
    public static String fuzzyYunmu(String str) {
        if (!CHINESE_PATTERN.matcher(str).matches())
            return str.toLowerCase();
        ArrayList<PinyinConverter.Token> tokens = PinyinConverter.getInstance().convert(str);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            PinyinConverter.Token pt = tokens.get(i);
            if (pt.type == 2)
                sb.append(pt.pinyin.toLowerCase().replace("ang", "an").replace("eng", "en").replace("ing", "in"));
        }
        return sb.toString();
    }

    /**
     * Takes the leading initial of each syllable, keeping the two-letter zh, ch or sh only for
     * syllables longer than two letters: "zhang" adds "zh" and "li" adds 'l'.
     */
    public static String shengmuInitials(String str) {
        if (!CHINESE_PATTERN.matcher(str).matches())
            return str.toLowerCase();
        ArrayList<PinyinConverter.Token> tokens = PinyinConverter.getInstance().convert(str);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            PinyinConverter.Token pt = tokens.get(i);
            if (pt.type == 2) {
                if (pt.pinyin.length() > 2) {
                    String special = pt.pinyin.toLowerCase().substring(0, 2);
                    if ("zh".equals(special) || "ch".equals(special) || "sh".equals(special)) {
                        sb.append(special);
                    } else {
                        sb.append(special.charAt(0));
                    }
                } else {
                    sb.append(pt.pinyin.toLowerCase().charAt(0));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Drops the leading initial of each syllable and keeps the rest: "zhang" adds "ang", "li" adds
     * "i", and a one-letter syllable "a" adds nothing.
     */
    public static String yunmuFinals(String str) {
        if (!CHINESE_PATTERN.matcher(str).matches())
            return str.toLowerCase();
        ArrayList<PinyinConverter.Token> tokens = PinyinConverter.getInstance().convert(str);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            PinyinConverter.Token pt = tokens.get(i);
            if (pt.type == 2) {
                String py = pt.pinyin.toLowerCase();
                // Because of the length check, a two-letter syllable always loses only its first
                // letter.
                if (py.length() > 2) {
                    String special = py.substring(0, 2);
                    if ("zh".equals(special) || "ch".equals(special) || "sh".equals(special)) {
                        sb.append(py.substring(2, py.length()));
                    } else {
                        sb.append(py.substring(1, py.length()));
                    }
                } else {
                    sb.append(py.substring(1, py.length()));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Applies both fuzzy foldings in order, initials first and then finals, so "zhang" becomes
     * "zan" and "leng" becomes "nen".
     */
    public static String fuzzyPinyin(String str) {
        if (!CHINESE_PATTERN.matcher(str).matches())
            return str.toLowerCase();
        ArrayList<PinyinConverter.Token> tokens = PinyinConverter.getInstance().convert(str);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            PinyinConverter.Token pt = tokens.get(i);
            if (pt.type == 2)
                sb.append(pt.pinyin.toLowerCase().replace("ch", "c").replace("sh", "s").replace("zh", "z").replace("l", "n").replace("f", "h").replace("ang", "an").replace("eng", "en").replace("ing", "in"));
        }
        return sb.toString();
    }
}
