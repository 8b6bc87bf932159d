package com.prilaren.texteditassist.bitmap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.prilaren.texteditassist.common.HTLocalizedCategory;

import java.util.Locale;

/**
 * Language and store helpers.
 */
public class InsHelper {

    /** 1 simplified Chinese, 2 traditional Chinese, 0 any other language. */
    public static int getLanguageFlag() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return 0;
        }
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? 2 : 1;
    }

    /** The category's name in the current language, else its English name, else fallback. */
    public static String localize(HTLocalizedCategory category, String fallback) {
        if (category == null) {
            return fallback;
        }
        String name;
        switch (Locale.getDefault().getLanguage()) {
            case "zh":
                name = getLanguageFlag() == 2 && category.zht != null ? category.zht : category.zh;
                break;
            case "ja":
                name = category.ja;
                break;
            case "ko":
                name = category.ko;
                break;
            case "ru":
                name = category.ru;
                break;
            case "ar":
                name = category.ar;
                break;
            default:
                name = category.en;
        }
        if (TextUtils.isEmpty(name)) {
            name = category.en;
        }
        return TextUtils.isEmpty(name) ? fallback : name;
    }

    /** Opens the store page of the package for rating. */
    public static void rateApp(Activity activity, int market, String packageName) {
        openMarket(activity, market, packageName);
    }

    /** Opens the store page of the package; a web page when no store app is installed. */
    public static void openMarket(Activity activity, int market, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
