package com.pelrerex.hrbrid.util;

import android.content.Context;

import com.pelrerex.hrbrid.constant.BinatoneConfig;

import java.util.Locale;

/**
 * The language the app uses, as a lowercase tag: "zh-cn", "zh-tw", "zh-hk", or the plain language
 * code such as "en", "ja", "ko".
 */
public class LanguageUtil {

    /** The language last worked out by getLanguage / getLanguageFromAssign; "en" before that. */
    public static String languageAssign = "en";

    public static String getLanguage(Context context) {
        return getLanguageFromAssign(context);
    }

    /**
     * The language of the context's locale, limited by the BinatoneConfig language switches, and
     * stored in languageAssign.
     */
    public static String getLanguageFromAssign(Context context) {
        String language = toTag(context.getResources().getConfiguration().locale);
        if (BinatoneConfig.ENGLISH_ONLY_LANGUAGE_SWITCH
                || (BinatoneConfig.SIMPLE_CHINESE_ENGLISH_LANGUAGE_SWITCH && !"zh-cn".equals(language))) {
            language = "en";
        }
        languageAssign = language;
        return language;
    }

    private static String toTag(Locale locale) {
        String language = locale == null ? "" : locale.getLanguage().toLowerCase(Locale.ROOT);
        if (language.isEmpty()) {
            return "en";
        }
        if (!"zh".equals(language)) {
            return language;
        }
        String country = locale.getCountry().toLowerCase(Locale.ROOT);
        if ("tw".equals(country) || "hk".equals(country)) {
            return "zh-" + country;
        }
        if ("mo".equals(country)) {
            return "zh-hk";
        }
        return "Hant".equals(locale.getScript()) ? "zh-tw" : "zh-cn";
    }
}
