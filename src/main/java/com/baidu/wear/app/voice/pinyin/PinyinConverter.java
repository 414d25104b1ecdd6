package com.baidu.wear.app.voice.pinyin;

import java.util.ArrayList;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns text into tokens, one per character: a Chinese character becomes its pinyin (lower case,
 * no tone, ü as v; the first reading of a character with several), anything else stays as it is.
 */
public class PinyinConverter {
    private static final PinyinConverter INSTANCE = new PinyinConverter();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static class Token {
        /** A character that is not Chinese, kept as it is. */
        public static final int LATIN = 1;
        /** A Chinese character with its pinyin. */
        public static final int PINYIN = 2;

        public int type;
        public String pinyin;

        Token(int type, String pinyin) {
            this.type = type;
            this.pinyin = pinyin;
        }
    }

    private PinyinConverter() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinConverter getInstance() {
        return INSTANCE;
    }

    public ArrayList<Token> convert(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            if (readings != null && readings.length > 0) {
                tokens.add(new Token(Token.PINYIN, readings[0]));
            } else {
                tokens.add(new Token(Token.LATIN, String.valueOf(c)));
            }
        }
        return tokens;
    }
}
