/*
 * Reaches ProActivity the way a user does, by clicking Main's iv_vip or settings' ll_buy_vip and
 * following the started intent. It then checks plan prices built from goods given to ProManager,
 * the analytics event for the origin, a purchase that fails without WeChat, and the rate-for-VIP
 * offer. tearDown clears ProManager, its goods and both UserSession VIP states, so each test
 * starts as an unrated, non-pro user.
 */
package com.prilaren.xefx.pro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.wx.wechatpay1.bean.WXPayGoodsBrief;
import com.prilaren.xefx.Host;
import com.prilaren.xefx.activity.MainActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.wx.UserSession;
import com.prilaren.xefx.wx.WxPayManager;
import com.prilaren.xefx.wx.bean.VipState;
import com.ryzenrise.seffct.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The pro page from Main's VIP button. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ProTest {

    @After
    public void tearDown() {
        ProManager.reset();
        ProManager.setGoods(null);
        UserSession.getInstance().setRateVipState(null);
        UserSession.getInstance().clearVipState();
    }

    /** Main's iv_vip starts the pro page the way the user reaches it. */
    static Intent proIntentFromMain() {
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        Host.click(main.findViewById(R.id.iv_vip));
        Intent intent = Host.nextStarted();
        assertEquals(ProActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(14, intent.getIntExtra("from", 0));
        return intent;
    }

    private static WXPayGoodsBrief goods(String id, String price) {
        WXPayGoodsBrief brief = new WXPayGoodsBrief();
        brief.id = id;
        brief.price = price;
        return brief;
    }

    /**
     * Goods prices are in hundredths. "1800" shows as 18, and "5400" shows as 54 with a per-month
     * figure of 54 / 12 = 4.5. "6600" shows as 66 for the one-time plan.
     */
    @Test
    public void mainOpensProWithThePlansAndThePricesOfTheLoadedGoods() {
        // what the pay service's goods answer hands to ProManager
        Map<String, WXPayGoodsBrief> goods = new HashMap<>();
        goods.put("xefx_vip_month_97149f0f98000611", goods("xefx_vip_month_97149f0f98000611", "1800"));
        goods.put("xefx_vip_year_968ea3fafca84d85", goods("xefx_vip_year_968ea3fafca84d85", "5400"));
        goods.put("xefx_vip_forever_d43332c16e7b8ec8", goods("xefx_vip_forever_d43332c16e7b8ec8", "6600"));
        // The map's keys and each brief's id are the same product id.
        ProManager.setGoods(goods);
        // a user who already rated sees the plain plans, though a config load came in between
        ProManager.release();
        ProManager.setRated();

        Activity pro = Host.follow(proIntentFromMain());

        assertEquals(View.VISIBLE, pro.findViewById(R.id.ll_vip_monthly).getVisibility());
        assertEquals(View.VISIBLE, pro.findViewById(R.id.ll_vip_yearly).getVisibility());
        assertEquals(View.VISIBLE, pro.findViewById(R.id.ll_vip_onetime).getVisibility());
        assertEquals(pro.getString(R.string.pro_monthly_price, "\u00a518"),
                ((TextView) pro.findViewById(R.id.tv_vip_monthly_price)).getText().toString());
        assertEquals(pro.getString(R.string.pro_yearly_price, "\u00a554", "\u00a54.5"),
                ((TextView) pro.findViewById(R.id.tv_vip_yearly_price)).getText().toString());
        assertEquals(pro.getString(R.string.pro_onetime_price2, "\u00a566"),
                ((TextView) pro.findViewById(R.id.tv_vip_onetime_price2)).getText().toString());
        // no rate offer after rating
        assertEquals(null, pro.findViewById(R.id.rl_rate_panel));
    }

    @Test
    public void proPageFromSettingsLogsWhereTheUserCameFrom() {
        Activity settings = SettingTest.settings();
        Host.click(settings.findViewById(R.id.ll_buy_vip));
        Intent intent = Host.nextStarted();
        assertEquals(ProActivity.class.getName(), intent.getComponent().getClassName());
        // Settings passes 10 as the origin, where Main's button passes 14.
        assertEquals(10, intent.getIntExtra("from", 0));

        // Taken before following the intent, so only events logged by opening the page are
        // searched. The event string is compared literally.
        int before = AnalyticsTracker.getEvents().size();
        Host.follow(intent);
        List<String> events = AnalyticsTracker.getEvents();
        assertTrue(events.subList(before, events.size()).contains("\u56fd\u5185\u8d44\u6e90\u7edf\u8ba1 A_Subscription_from setting=2.0.0"));
    }

    @Test
    public void buyingAPlanAnswersAsWithoutWeChatAndLeavesTheUserNotPro() {
        ProManager.setRated();
        Activity pro = Host.follow(proIntentFromMain());

        Host.click(pro.findViewById(R.id.ll_vip_yearly));
        // Polls the latest toast until it reads pay_fail.
        Host.waitFor(() -> pro.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()), 5000);

        // the buttons are usable again and the user is not pro
        assertTrue(pro.findViewById(R.id.ll_vip_yearly).isClickable());
        assertTrue(AnalyticsTracker.getEvents().stream().anyMatch(e -> e.contains("VIP_year")));
        assertFalse(ProManager.isProUnlocked());
        assertFalse(pro.isFinishing());
    }

    @Test
    public void rateOfferOpensTheMarketAndGrantsTheRateVipWhenTheUserComesBack() {
        // a fresh user (not pro, not rated) gets the rate-for-VIP panel
        Intent intent = proIntentFromMain();
        // Built here with Robolectric on the main thread instead of Host.follow, so the test holds
        // the controller and can pause, stop, restart and resume the page as if the market app
        // covered it.
        ActivityController<ProActivity> controller = Host.onMain(() -> Robolectric.buildActivity(ProActivity.class, intent).setup());
        ProActivity pro = controller.get();
        assertEquals(View.VISIBLE, pro.findViewById(R.id.rl_rate_panel).getVisibility());

        Host.click(pro.findViewById(R.id.ll_rate));
        Intent market = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + pro.getPackageName(), market.getDataString());
        // False right after the click: the rate button itself records that the user has rated.
        assertFalse(ProManager.isToRateAc());

        // the market covers the page, then the user comes back
        Host.run(() -> controller.pause().stop());
        VipState rateVip = WxPayManager.getInstance().getRateVipState();
        assertNotNull(rateVip);
        // Integer division of the remaining milliseconds truncates. An expiry just under 30 days
        // ahead, for example 30 days minus the few milliseconds since the grant, gives 29.
        long days = (rateVip.expiredTime - System.currentTimeMillis()) / (24L * 3600 * 1000);
        assertEquals(29, days);
        Host.run(() -> controller.restart().resume());
        // Coming back after the grant finishes the pro page.
        assertTrue(pro.isFinishing());
    }
}
