/*
 * Picks the app's language from the device language and applies it. Devices whose language code
 * appears in ruLanguageCodes get "ru", and all others get "en". The chosen locale becomes the JVM
 * default and the locale of the given resources' configuration.
 */
package com.bririlix.huetka;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Codes are compared exactly and case-sensitively with Locale.getLanguage. For example, "uk"
     * maps to "ru", while "de" falls back to "en".
     */
    public static String[] ruLanguageCodes = {"ru", "uk", "ky", "kk", "uz"};

    public static void setAppLocale(Context context, Resources resources) {
        String languageCode = "en";
        String deviceLanguageCode = resources.getConfiguration().locale.getLanguage();
        if (isRuLanguage(deviceLanguageCode)) {
            languageCode = "ru";
        }
        applyLocale(context, resources, languageCode);
    }

    private static void applyLocale(Context context, Resources resources, String languageCode) {
        Locale locale;
        // Locale.forLanguageTag is available on Android only from API 21, so older devices use the
        // Locale constructor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            locale = Locale.forLanguageTag(languageCode);
        } else {
            locale = new Locale(languageCode);
        }
        Locale.setDefault(locale);
        
        Configuration config = new Configuration();
        // Only the locale is set on a new Configuration, which is then applied with the current
        // display metrics.
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static boolean isRuLanguage(String language) {
        for (String ruLanguageCode : ruLanguageCodes) {
            if (ruLanguageCode.equals(language)) {
                return true;
            }
        }
        return false;
    }

}
