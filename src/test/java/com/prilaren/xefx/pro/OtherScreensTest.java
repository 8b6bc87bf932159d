/*
 * Starts RateActivity and SubInfoActivity directly by Intent and checks their buttons. The rate
 * button starts a market VIEW intent for the app's package, a monthly purchase leaves the user not
 * pro, the info text has the expected opening, and back finishes each screen.
 */
package com.prilaren.xefx.pro;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.activity.RateActivity;
import com.prilaren.xefx.activity.SubInfoActivity;
import com.prilaren.xefx.util.ProManager;
import com.ryzenrise.seffct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Screens nothing starts open when started by their Intent. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class OtherScreensTest {

    @Test
    public void rateScreenOpensTheMarketAndItsPurchaseStaysUnpaid() {
        Intent intent = new Intent(Host.app(), RateActivity.class);
        // The extras the rate screen is started with; 10 is the same "from" value the settings
        // screen's pro intent carries in ProTest.
        intent.putExtra("from", 10);
        intent.putExtra("enterEventStrings", new String[]{"enter"});
        intent.putExtra("unlockEventStrings", new String[]{"unlock"});
        Activity rate = Host.start(RateActivity.class, intent);

        assertFalse(rate.isFinishing());
        Host.click(rate.findViewById(R.id.tv_rate));
        Intent market = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + rate.getPackageName(), market.getDataString());
        // The click's result is not waited for here. Only the unchanged pro state is checked.
        Host.click(rate.findViewById(R.id.ll_monthly));
        assertFalse(ProManager.isProUnlocked());
        Host.click(rate.findViewById(R.id.iv_back));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void subscriptionInfoScreenShowsTheSubConfigText() {
        Activity info = Host.start(SubInfoActivity.class, new Intent(Host.app(), SubInfoActivity.class));
        String text = ((TextView) info.findViewById(R.id.tv_info)).getText().toString();
        // Only the opening of the info text is pinned, so later wording can change without
        // failing.
        assertTrue(text.startsWith("Subscriptions renew automatically"));
        Host.click(info.findViewById(R.id.iv_back));
        assertTrue(info.isFinishing());
    }
}
