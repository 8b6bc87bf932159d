/*
 * Exercises the first-run consent dialog that StartTest.toGuide leaves showing, always through
 * ShadowDialog's latest dialog. Declining must close the guide, start nothing and leave the policy
 * unagreed. The links test takes the clickable spans from the dialog text and clicks each one on
 * the main thread. It then reads the intents they started from Host's queue in order and builds
 * the first page.
 */
package com.prilaren.xefx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.activity.MainActivity;
import com.prilaren.xefx.activity.SplashActivity;
import com.prilaren.xefx.activity.SplashGuideActivity;
import com.prilaren.xefx.activity.WebViewActivity;
import com.prilaren.xefx.util.cache.ConfigManager;
import com.prilaren.xefx.util.cache.NewResManager;
import com.prilaren.xefx.wx.UserSession;
import com.ryzenrise.seffct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first run's consent dialog, declined or read; agreeing is StartTest's (it holds for the process). */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class FirstRunTest {

    @Test
    public void declineLeavesTheApp() throws Exception {
        Activity guide = StartTest.toGuide();
        // tv_inactive is the dialog's decline button.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_inactive));

        assertTrue(guide.isFinishing());
        // Null means no activity was started after declining.
        assertNull(Host.nextStarted());
        assertFalse(UserSession.getInstance().isPolicyAgreed());
    }

    @Test
    public void policyLinksOpenTheirPages() throws Exception {
        StartTest.toGuide();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links: the first is checked against the privacy URL, the second against the
        // user-agreement URL.
        assertEquals(2, links.length);

        // Clicking through Host.run idles the main thread, so the started intent is queued before
        // nextStarted reads it.
        Host.run(() -> links[0].onClick(content));
        Intent page = Host.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ConfigManager.getPrivacyUrl(), page.getStringExtra("url"));
        Host.run(() -> links[1].onClick(content));
        // nextStarted takes intents off the queue, so this call gets the second link's intent, not
        // the first.
        assertEquals(ConfigManager.getUserAgreementUrl(), Host.nextStarted().getStringExtra("url"));
        // Builds the privacy page's WebViewActivity from the first intent and checks that its web
        // view is there.
        assertNotNull(Host.follow(page).findViewById(R.id.view_web));
    }

}
