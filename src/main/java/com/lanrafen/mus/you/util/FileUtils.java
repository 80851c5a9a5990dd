package com.lanrafen.mus.you.util;

import android.content.Context;

public class FileUtils {
    /** The language code of the current locale ("ko", "ja", ...). */
    public static String getLanguage(Context context) {
        // Only the language part: a ko_KR locale gives ko.
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
