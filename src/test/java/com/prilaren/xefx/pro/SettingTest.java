/*
 * Opens SettingActivity from Main's iv_setting and checks each row. Login without WeChat shows a
 * toast, image duration is saved and shown, privacy and terms open the web page, an empty or wrong
 * gift code is refused, rate goes to the market or the store's web page, and feedback opens the
 * feedback service and clears the unread badge. ProTest reuses settings() to reach the pro page.
 * tearDown fails any test that left the user pro and resets RuntimeState.state, which the feedback
 * test sets.
 */
package com.prilaren.xefx.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilaren.feedback.FeedbackManager;
import com.prilaren.xefx.Host;
import com.prilaren.xefx.RuntimeState;
import com.prilaren.xefx.activity.MainActivity;
import com.prilaren.xefx.activity.SettingActivity;
import com.prilaren.xefx.activity.WebViewActivity;
import com.prilaren.xefx.config.ImageDurationPrefs;
import com.prilaren.xefx.dialog.GiftCodeDialog;
import com.prilaren.xefx.dialog.ImageDurationDialog;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.cache.ConfigManager;
import com.prilaren.xefx.wx.UserSession;
import com.ryzenrise.seffct.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen from Main's iv_setting. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class SettingTest {

    @After
    public void tearDown() {
        assertFalse("nothing in settings makes a user pro", ProManager.isProUnlocked());
        // The feedback test sets this to 2 to show an unread badge. Zero restores the default for
        // later tests.
        RuntimeState.state = 0;
    }

    /**
     * Starts Main, clicks the settings button, checks the started intent's target class and then
     * follows it, as a user would get there.
     */
    static Activity settings() {
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        Host.click(main.findViewById(R.id.iv_setting));
        Intent intent = Host.nextStarted();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Host.follow(intent);
    }

    @Test
    public void loginAnswersAsWithoutWeChat() {
        Activity settings = settings();
        Host.click(settings.findViewById(R.id.ll_login));
        assertEquals(settings.getString(R.string.no_wx), ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isLoggedIn());
        // Not logged in: restore stays offered, while the logout and VIP rows stay hidden.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_restore).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_vip).getVisibility());
    }

    @Test
    public void imageDurationIsSavedAndShown() {
        Activity settings = settings();
        Host.click(settings.findViewById(R.id.ll_image_duration));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ImageDurationDialog);
        assertTrue(dialog.isShowing());

        SeekBar seekBar = dialog.findViewById(R.id.sb_duration);
        Host.run(() -> {
            // setProgress does not fire onStopTrackingTouch, which only a user's touch does, so
            // the test calls the listener itself to commit the value.
            seekBar.setProgress(50);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        });
        Host.click(dialog.findViewById(R.id.iv_duration_done));

        assertFalse(dialog.isShowing());
        // the album reads this for each photo
        assertEquals(15f, ImageDurationPrefs.getImageDuration(), 0.001f);
        assertEquals("15.0s", ((TextView) settings.findViewById(R.id.tv_image_duration)).getText().toString());
    }

    @Test
    public void privacyAndTermsOpenTheirPages() {
        Activity settings = settings();
        Host.click(settings.findViewById(R.id.ll_privacy));
        Intent privacy = Host.nextStarted();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(ConfigManager.getPrivacyUrl(), privacy.getStringExtra("url"));
        Activity page = Host.follow(privacy);
        WebView web = page.findViewById(R.id.view_web);
        // The page's WebView must actually load the URL from the intent, not only receive it.
        assertEquals(ConfigManager.getPrivacyUrl(), shadowOf(web).getLastLoadedUrl());

        Host.click(settings.findViewById(R.id.ll_use_term));
        Intent terms = Host.nextStarted();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(ConfigManager.getUserAgreementUrl(), terms.getStringExtra("url"));
        // For terms only the intent is checked, not the loaded page.
        assertTrue(terms.getStringExtra("url").contains("agreement"));
    }

    @Test
    public void giftCodeIsSubmittedAndRefused() {
        Activity settings = settings();
        Host.click(settings.findViewById(R.id.ll_gift_code));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GiftCodeDialog);

        // an empty code is not sent
        Host.click(dialog.findViewById(R.id.tv_convert));
        assertEquals(settings.getString(R.string.gift_code_empty), ShadowToast.getTextOfLatestToast());

        Host.run(() -> ((EditText) dialog.findViewById(R.id.et_gift_code)).setText("ABCD1234"));
        Host.click(dialog.findViewById(R.id.tv_convert));
        // A non-empty code is sent and refused. The check polls until the failure toast appears,
        // and the dialog stays open afterwards.
        Host.waitFor(() -> settings.getString(R.string.gift_code_failed).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void rateOpensTheMarket() {
        Activity settings = settings();
        Host.click(settings.findViewById(R.id.ll_rate));
        Intent market = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + settings.getPackageName(), market.getDataString());

        // on a device with a browser and no market app it opens the store's web page
        String web = "https://play.google.com/store/apps/details?id=" + settings.getPackageName();
        // Registers an activity for the web URL and turns on checkActivities, so Robolectric's
        // startActivity throws for intents nothing resolves. The market intent then has no
        // activity, and the second click must fall back to the web URL.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        shadowOf(Host.app()).checkActivities(true);
        Host.idle();
        Host.click(settings.findViewById(R.id.ll_rate));
        assertEquals(web, Host.nextStarted().getDataString());
    }

    @Test
    public void feedbackOpensTheFeedbackServiceAndClearsTheBadge() {
        // the feedback service reported two unread replies
        RuntimeState.state = 2;
        Activity settings = settings();
        TextView unread = settings.findViewById(R.id.tv_unread);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("2", unread.getText().toString());

        // Size before the click, so exactly one new call, found at index calls, is checked.
        int calls = FeedbackManager.getInstance().getCalls().size();
        Host.click(settings.findViewById(R.id.rl_feedback));
        assertEquals(calls + 1, FeedbackManager.getInstance().getCalls().size());
        assertTrue(FeedbackManager.getInstance().getCalls().get(calls).startsWith("openFeedback SettingActivity"));

        // back from the feedback screen
        Host.run(() -> {
            // Pause then resume, so the activity's resume path runs again and hides the badge.
            getInstrumentation().callActivityOnPause(settings);
            getInstrumentation().callActivityOnResume(settings);
        });
        assertEquals(View.GONE, unread.getVisibility());
    }

    private static android.app.Instrumentation getInstrumentation() {
        return androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
    }
}
