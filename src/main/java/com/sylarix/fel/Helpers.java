package com.sylarix.fel;

import java.util.Locale;

public class Helpers {

    // Packs the first two characters of the language code into an int
    public static String getLangCode() {
        String language = Locale.getDefault().getLanguage();

        int result = 0;
        // Example: "en" gives ('e' 101 << 8) | 'n' 110 = 25966; an empty language yields "0".
        for (int i = 0, end = Math.min(2, language.length()); i < end; i++) {
            result = (result << 8) | language.charAt(i);
        }

        return String.valueOf(result);
    }

}
