/*
 * Small string helpers: an emptiness test, taking the country code after "/", and coloring every
 * match of two keywords in a SpannableString.
 */
package com.fenranix.auth.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        // True for null and for length 0. Whitespace-only text counts as not empty.
        return str == null || str.length() == 0;
    }

    /**
     * @param country 例："台灣/886"
     * @return 國碼，例："886"
     */
    public static String getCountryCode(String country) {
        // "台灣/886": indexOf gives 2, so substring(3) returns "886". Without "/", indexOf gives -1
        // and substring(0) returns the whole string.
        return country.substring(country.indexOf('/') + 1);
    }

    /**
     * 將文字中的兩個關鍵字分別標上兩種顏色
     */
    public static SpannableString matcherSearchText(int firstColor, int secondColor, String text,
                                                    String firstKeyword, String secondKeyword) {
        SpannableString spannable = new SpannableString(text);
        // The two keywords are colored in two separate passes, so text matching both gets a span
        // of each color.
        setColor(spannable, text, firstKeyword, firstColor);
        setColor(spannable, text, secondKeyword, secondColor);
        return spannable;
    }

    private static void setColor(SpannableString spannable, String text, String keyword, int color) {
        // Colors every non-overlapping match. Each search starts after the previous match, so "aa"
        // in "aaa" matches only at 0. An empty keyword would match at the same index forever, so
        // it starts at -1 and the loop never runs.
        for (int start = keyword.isEmpty() ? -1 : text.indexOf(keyword); start >= 0; start = text.indexOf(keyword, start + keyword.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
