package com.minevo.arepay.utils;

import android.icu.text.Transliterator;

/**
 * Chinese to pinyin through the platform's ICU transliterator; other characters are kept.
 */
public class Cn2Spell {
    /**
     * Created on first use and reused. pinyin() is synchronized because all callers share it.
     */
    private static Transliterator transliterator;

    private static synchronized String pinyin(char c) {
        // Digits, Latin letters and punctuation pass unchanged, so "A1银行" gives "a1yinhang" as
        // full pinyin.
        if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
            return String.valueOf(c);
        }
        if (c == '行') {
            // always "hang" in bank names (银行, 分行, 支行); ICU reads it "xing"
            return "hang";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator.transliterate(String.valueOf(c)).trim();
    }

    /**
     * First letter of each character's pinyin: "工商银行" gives "gsyh".
     */
    public static String getPinYinHeadChar(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String s = pinyin(c);
            // An empty result is skipped so charAt(0) never runs on an empty string.
            if (!s.isEmpty()) {
                sb.append(s.charAt(0));
            }
        }
        return sb.toString();
    }

    /**
     * Full pinyin without separators: "工商" gives "gongshang".
     */
    public static String getSelling(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            sb.append(pinyin(c));
        }
        return sb.toString();
    }
}
