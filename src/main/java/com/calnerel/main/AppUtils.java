/*
 * Static helpers for resource lookup and time formatting. getColor picks the color API by SDK
 * level, while getLocalizedString and getLocalizedStringArray read a "curLocal" preference and
 * resolve a resource in that locale instead of the device's, leaving the passed context returning
 * its usual locale afterwards. formatDuration is the only instance method and turns milliseconds
 * into a clock-style string.
 */
package com.calnerel.main;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import java.util.Locale;

public class AppUtils {


    public static final int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static final int  getColor(Context context,int id) {
        // From API 23 the ContextCompat path is used; older devices fall back to
        // Resources.getColor, which resolves the color without a theme.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M)
            return ContextCompat.getColor(context, id);
        else
            return context.getResources().getColor(id);
    }


    /**
     * With no curLocal preference, uses the context's own locale; unknown values fall back to
     * Simplified Chinese and "en" uses English.
     */
    public static String getLocalizedString(int resId, Context context) {

        // A null value means no language has been chosen, so the string comes from the context's
        // current configuration unchanged.
        String local = PreferenceManager.getDefaultSharedPreferences(context).getString("curLocal", null);
        if (local == null) {
            return context.getResources().getString(resId);
        } else {
            String localized;
            Locale locale;

            // Case is ignored, so "ZH_TW" and "zh_tw" both select Traditional Chinese.
            if (local.equalsIgnoreCase("zh_CN")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (local.equalsIgnoreCase("zh_TW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            }else if (local.equalsIgnoreCase("en")) {
                locale = Locale.ENGLISH;
            }else {
                locale = Locale.SIMPLIFIED_CHINESE;
            }

            // From API 17 a copied Configuration with the new locale builds a separate context, so
            // the caller's resources keep their locale and nothing needs restoring.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Configuration configuration = new Configuration(context.getResources().getConfiguration());
                configuration.setLocale(locale);
                localized = context.createConfigurationContext(configuration).getText(resId).toString();
            } else {
                // Before API 17 the shared Resources object is switched to the target locale,
                // read, and switched back; the restore must follow the read, or every later lookup
                // through these resources stays in the chosen language.
                Locale originalLocale;
                Resources resources = context.getResources();

                //Save the original locale
                Configuration conf = resources.getConfiguration();
                originalLocale = conf.locale;

                conf.locale = locale;

                //Update the configuration to use another locale
                resources.updateConfiguration(conf, null);

                //Get string in another locale
                localized = resources.getString(resId);

                //Back to original locale
                conf.locale = originalLocale;
                resources.updateConfiguration(conf, null);
            }

            return localized;
        }
    }


    /**
     * Uses the same locale choice and version split as getLocalizedString but returns a whole
     * string array; a language added to one mapping needs adding to the other.
     */
    public static String[] getLocalizedStringArray(int resId, Context context) {

        String local = PreferenceManager.getDefaultSharedPreferences(context).getString("curLocal", null);
        if (local == null) {
            return context.getResources().getStringArray(resId);
        } else {
            String localized[];
            Locale locale;

            if (local.equalsIgnoreCase("zh_CN")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (local.equalsIgnoreCase("zh_TW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            }else if (local.equalsIgnoreCase("en")) {
                locale = Locale.ENGLISH;
            }else {
                locale = Locale.SIMPLIFIED_CHINESE;
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Configuration configuration = new Configuration(context.getResources().getConfiguration());
                configuration.setLocale(locale);
                localized = context.createConfigurationContext(configuration).getResources().getStringArray(resId);
            } else {
                Locale originalLocale;
                Resources resources = context.getResources();

                //Save the original locale
                Configuration conf = resources.getConfiguration();
                originalLocale = conf.locale;

                conf.locale = locale;

                //Update the configuration to use another locale
                resources.updateConfiguration(conf, null);

                //Get string array in another locale
                localized = resources.getStringArray(resId);

                //Back to original locale
                conf.locale = originalLocale;
                resources.updateConfiguration(conf, null);
            }

            return localized;
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds; hours appear only when nonzero, seconds
     * are padded to two digits and minutes are not. For 3,725,000 ms: hrs = 1, the remainder
     * 125,000 gives min = 2 and secs = 5, so the result is "1:2:05"; 65,000 ms gives "1:05".
     */
    public String formatDuration(long duration) {

        int hrs = (int) (duration / (1000 * 60 * 60));
        int min = (int) (duration % (1000 * 60 * 60)) / (1000 * 60);
        int secs = (int) ((duration % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        return (hrs > 0 ? hrs + ":" : "") + min + ":" + (secs < 10 ? "0" + secs : "" + secs);
    }
}
