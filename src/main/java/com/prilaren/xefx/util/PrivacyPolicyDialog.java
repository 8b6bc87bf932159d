/*
 * Asks for privacy policy consent once and remembers the answer through UserSession. If the flag
 * is already set, the callback gets true at once and no dialog appears. Otherwise the dialog
 * message is a formatted string with two colored, clickable links that open WebViewActivity on
 * URLs from ConfigManager. Agreeing starts App.initLibraries, stores the flag and reports true.
 * Declining logs an event and exits the app without calling the callback.
 */
package com.prilaren.xefx.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.prilaren.xefx.App;
import com.prilaren.xefx.activity.WebViewActivity;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.dialog.InteractDialog;
import com.prilaren.xefx.util.cache.ConfigManager;
import com.prilaren.xefx.wx.UserSession;
import com.ryzenrise.seffct.R;

public class PrivacyPolicyDialog {
    /**
     * Reports the stored policy agreement flag from UserSession.
     */
    public static boolean isWxBound() {
        return UserSession.getInstance().isPolicyAgreed();
    }

    public static void showPrivacyGrant(Activity activity, ResultCallback callback) {
        if (isWxBound()) {
            if (callback != null) {
                callback.result(true);
            }
            return;
        }

        InteractDialog dialog = new InteractDialog(activity);
        String fulltext = String.format(activity.getString(R.string.app_grant_tip), activity.getString(R.string.privacy_policy_name), activity.getString(R.string.term_of_user_name));
        String linkText = activity.getString(R.string.privacy_policy_name);
        // If the link text is missing from the formatted message, indexOf gives -1 and is clamped
        // to 0. The span then covers the first linkText.length() characters instead, e.g. a
        // 14-character name would color characters 0 to 13.
        int startIndex = fulltext.indexOf(linkText);
        startIndex = Math.max(0, startIndex);
        int endIndex = startIndex + linkText.length();
        SpannableString spannableString = new SpannableString(fulltext);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#01BBFE")), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(activity, ConfigManager.getPrivacyUrl());
            }
        }, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        linkText = activity.getString(R.string.term_of_user_name);
        startIndex = fulltext.indexOf(linkText);
        startIndex = Math.max(0, startIndex);
        endIndex = startIndex + linkText.length();
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#01BBFE")), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(activity, ConfigManager.getUserAgreementUrl());
            }
        }, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The size is given in dp and converted to pixels, so the dialog keeps the same physical
        // size across screen densities.
        dialog.setSingleButton(true).setGravity2(Gravity.LEFT)
                .setSize(ScreenUtil.dpToPx(320), ScreenUtil.dpToPx(540))
                .setSpannableMessage(spannableString)
                .setTextSize(14)
                .setTitleText(activity.getString(R.string.app_grant_title))
                .setActiveText(activity.getString(R.string.agree))
                .setInactiveText(activity.getString(R.string.exit_app))
                .setTextColor(Color.WHITE)
                .setBackgroundColor(Color.parseColor("#0099ff"))
                .setListener(new InteractDialog.InteractListener() {
                    @Override
                    public void onSelected(boolean isConfirm) {
                        // App.initLibraries runs before the flag is stored and before the
                        // callback, so its work precedes whatever the callback starts.
                        if (isConfirm) {
                            App.initLibraries();
                            UserSession.getInstance().setPolicyAgreed();
                            if (callback != null) {
                                callback.result(true);
                            }
                            AnalyticsHelper.logSimpleEvent("permission_yes");

                        } else {
                            // On decline the callback is never invoked; the app exits after the
                            // event is logged.
                            AnalyticsHelper.logSimpleEvent("permission_no");
                            DeviceUtil.exitApp();
                        }
                    }

                    @Override
                    public void onConfirm() {
                    }
                }).show();

        // Logged as soon as the dialog is shown, before the user makes any choice.
        AnalyticsHelper.logSimpleEvent("permission_popup");
    }
}
