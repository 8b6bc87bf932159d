package com.prilaren.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the company market helper: opens the market app's page of a package through the
 * market intent; without a market app nothing opens.
 */
public class MarketUtils {

    public static void openMarket(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Log.w("MarketUtils", "no market app for " + packageName);
        }
    }
}
