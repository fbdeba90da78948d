package com.minevo.arepay.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Money input: digits with at most one point and two decimals, no leading zeros ("0.5", "12.34").
 */
public class CashierInputFilter implements InputFilter {
    private static final Pattern MONEY = Pattern.compile("(0|[1-9][0-9]*)(\\.[0-9]{0,2})?");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (start == end) {
            // deletions are always allowed
            return null;
        }
        // This is the whole text as it would be after the edit. A rejected edit returns the
        // replaced text, so "00", "1.234" or "01" leave the field unchanged.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        return MONEY.matcher(result).matches() ? null : dest.subSequence(dstart, dend);
    }
}
