package com.branoro.news.util;

import java.util.Locale;

/** The news language of the device's language: CN for Chinese, EN otherwise. */
public class LanguageUtil {
    public static String getLangType() {
        return Locale.getDefault().getLanguage().startsWith("zh") ? "CN" : "EN";
    }
}
