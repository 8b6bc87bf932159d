/*
 * Follows the app's start path from the launcher intent. The first launch goes from SplashActivity
 * to SplashGuideActivity. There the consent dialog must be accepted before the resource configs
 * load and MainActivity is started. The test then checks Main's toolbox and template tabs. A
 * second launch of the same intent, made after consent is recorded, goes straight to Main once the
 * delay has run.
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

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class StartTest {

    /**
     * Both launches in the test reuse this one launcher intent.
     */
    static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /**
     * Starts the server first, because the splash screen leads to the config loads. Checks that
     * the splash screen starts the guide and finishes itself, then starts the guide from its
     * intent.
     */
    static Activity toGuide() throws Exception {
        TestServer.start();
        Activity splash = Host.start(SplashActivity.class, LAUNCH);
        Intent guide = Host.nextStarted();
        assertEquals(SplashGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Host.follow(guide);
    }

    @Test
    public void firstRunAgreeOpensMainWithBothTabsThenLaterRunsGoStraightToMain() throws Exception {
        toGuide();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        Host.click(consent.findViewById(R.id.tv_active));

        assertTrue(UserSession.getInstance().isPolicyAgreed());
        // consent starts the libraries that were held back, among them the resource configs
        Host.waitFor(() -> NewResManager.getConfig() != null, 10000);
        Intent next = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Host.follow(next);

        ViewGroup tools = main.findViewById(R.id.ll_toolbox);
        // The toolbox must hold ten children and be visible while the template list is hidden.
        assertEquals(10, tools.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sv_toolbox).getVisibility());
        RecyclerView templates = main.findViewById(R.id.rv_template);
        assertEquals(View.GONE, templates.getVisibility());

        Host.click(main.findViewById(R.id.iv_nav_template));
        assertEquals(View.VISIBLE, templates.getVisibility());
        assertEquals(3, templates.getAdapter().getItemCount()); // two templates and the footer
        // Choosing the template tab makes the toolbox INVISIBLE, not GONE, so it keeps its place
        // in the layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.sv_toolbox).getVisibility());

        // a later launch goes straight to Main after the short delay
        Activity splash = Host.start(SplashActivity.class, LAUNCH);
        // Right after launch nothing has been started; Main is started only once Host.later has
        // run 200 ms.
        assertNull(Host.nextStarted());
        Host.later(200);
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
