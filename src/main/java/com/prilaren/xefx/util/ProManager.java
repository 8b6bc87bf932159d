package com.prilaren.xefx.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.wx.wechatpay1.bean.WXPayGoodsBrief;
import com.prilaren.xefx.App;
import com.prilaren.xefx.wx.WxPayManager;

import java.util.Locale;
import java.util.Map;

/**
 * Licence state, mirrored in the "pro_data" preferences file. Pro is set only from the VIP query
 * and pay results (xefx.wx.WxPayManager), the rate VIP grant and the debug menu.
 */
public class ProManager {
    private static SharedPreferences prefs;
    private static volatile boolean pro;
    private static volatile boolean toRateAc = true;
    private static volatile boolean rated;

    /**
     * Goods of the pay service keyed by goods id; null until the goods query answers. Prices are
     * integer strings in fen.
     */
    public static Map<String, WXPayGoodsBrief> goodsBrief;

    public static synchronized void initialize(Context context) {
        if (prefs != null || context == null) return;
        prefs = context.getApplicationContext().getSharedPreferences("pro_data", Context.MODE_PRIVATE);
        pro = prefs.getBoolean("is_pro", false);
        rated = prefs.getBoolean("rated", false);
        // The rate offer is shown until the user has rated once.
        toRateAc = prefs.getBoolean("to_rate_ac", !rated);
        // The pay layer starts with the licence state; its VIP query is what sets pro.
        WxPayManager.getInstance().init(context.getApplicationContext());
    }

    /**
     * Callers may ask before BaseApp.initLibraries ran, so the state is read on first use.
     */
    private static SharedPreferences prefs() {
        if (prefs == null) initialize(App.appContext);
        return prefs;
    }

    public static boolean isProUnlocked() {
        prefs();
        return pro;
    }

    public static boolean isPro() {
        return isProUnlocked();
    }

    public static void setPro(boolean value) {
        SharedPreferences p = prefs();
        pro = value;
        if (p != null) p.edit().putBoolean("is_pro", value).apply();
    }

    public static boolean isToRateAc() {
        prefs();
        return toRateAc;
    }

    public static void setToRateAc(boolean value) {
        SharedPreferences p = prefs();
        toRateAc = value;
        if (p != null) p.edit().putBoolean("to_rate_ac", value).apply();
    }

    /**
     * The rate offer is used up once the user went to rate.
     */
    public static void setRated() {
        SharedPreferences p = prefs();
        rated = true;
        toRateAc = false;
        if (p != null) p.edit().putBoolean("rated", true).putBoolean("to_rate_ac", false).apply();
    }

    /**
     * Debug: back to a fresh install's licence state.
     */
    public static void reset() {
        SharedPreferences p = prefs();
        pro = false;
        rated = false;
        toRateAc = true;
        if (p != null) p.edit().clear().apply();
    }

    public static void setGoods(Map<String, WXPayGoodsBrief> goods) {
        goodsBrief = goods;
    }

    /**
     * Lets go of the preferences handle; the next call reads the stored state again.
     */
    public static synchronized void release() {
        prefs = null;
    }

    /**
     * Fen to a yuan label, e.g. 1800 to "¥18", 990 to "¥9.9".
     */
    public static String formatPrice(int fen) {
        return formatPrice((float) fen);
    }

    public static String formatPrice(float fen) {
        String yuan = String.format(Locale.US, "%.2f", fen / 100f);
        if (yuan.contains(".")) {
            yuan = yuan.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return "\u00a5" + yuan;
    }
}
