package com.jalrono.ontheway.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class Utils {

    public static String join(List<String> items, String separator) {
        return TextUtils.join(separator, items);
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest:
     * "NEW delhi" gives "New Delhi".
     */
    public static String capitalizeWords(String text) {
        StringBuilder sb = new StringBuilder(text.toLowerCase(Locale.ENGLISH));
        for (int i = 0; i < sb.length(); i++) {
            if (i == 0 || sb.charAt(i - 1) == ' ')
                sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
        }
        return sb.toString();
    }
}
