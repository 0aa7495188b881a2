/*
 * Drives the purchase of a consultation's prescribed plan through the app's screens against the
 * test server. confirm() signs in, opens the consultation details for id "502", waits for the plan
 * block and clicks buy to reach the order confirmation screen. coupon() then goes through the
 * voucher picker and feeds its answer back to that screen. Each test commits the order and checks
 * which page follows, plus the plan's and coupon's state read straight from the server's JSON API.
 * The fields keep the details screen so a test can return to it after paying.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ellatec.Env;
import com.ellatec.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Buying the plan a doctor prescribed in consultation 502 (王明医师头痛舒缓方案, ¥50), with a coupon. */
public class PlanOrderTest extends Env {
    /**
     * Access token of the signed-in user, set by confirm() and used by plan() and couponState(),
     * so those must run after confirm().
     */
    private String token;
    private ActivityController<OnlineDateilsActivity> shown;
    private OnlineDateilsActivity details;

    private ConfirmPlanOrderActivity confirm() throws Exception {
        token = signIn().getAccessToken().getAccessToken();
        shown = Robolectric.buildActivity(OnlineDateilsActivity.class, new Intent().putExtra("id", "502")).setup();
        details = shown.get();
        TextView buy = details.findViewById(R.id.tvBuy);
        waitFor("the plan", () -> details.findViewById(R.id.llPlan).getVisibility() == View.VISIBLE);
        assertEquals("¥50.0", text(details, R.id.tvPlanPrice));
        buy.performClick();
        // Robolectric does not start the next activity itself; the intent the buy click queued is
        // taken and built into the confirmation screen by hand.
        ConfirmPlanOrderActivity c = Robolectric.buildActivity(ConfirmPlanOrderActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("王明医师头痛舒缓方案", text(c, R.id.tvDoctorName));
        assertEquals("¥  50.0", text(c, R.id.tvPrice));
        return c;
    }

    /** Picks the coupon of this money in SelectVoucherActivity, or "不使用代金券" for null, and hands the answer back. */
    private void coupon(ConfirmPlanOrderActivity c, String money) {
        c.findViewById(R.id.rlCardVoucher).performClick();
        // The request is kept together with its intent because receiveResult later needs the same
        // pick intent to match the answer to it.
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        SelectVoucherActivity s = Robolectric.buildActivity(SelectVoucherActivity.class, pick).setup().get();
        RecyclerView rv = s.findViewById(R.id.rvview);
        waitFor("usable coupons", () -> ((BaseRecyclerAdapter<?>) rv.getAdapter()).getAdapterItemCount() == 3);
        if (money == null) row(rv, 0).findViewById(R.id.view).performClick();
        // Each row is scrolled into place and the looper idled before findViewByPosition, since
        // the RecyclerView lays out only visible rows and returns null for the rest; the loop
        // stops as soon as a click finishes the picker.
        for (int i = 0; i < 3 && !s.isFinishing(); i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rv.getLayoutManager().findViewByPosition(i);
            if (text(row, R.id.tvAmount).equals(money)) row.findViewById(R.id.rlBg).performClick();
        }
        assertTrue(s.isFinishing());
        // Hands the picker's result code and intent to the confirmation screen as if the picker
        // had returned, which is what updates tvCard and tvRight.
        shadowOf(c).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private JSONObject plan() throws Exception {
        return JSON.parseObject(call("diagnosis/view", "accessToken", token, "id", "502")).getJSONObject("diagnosises").getJSONObject("plan");
    }

    /**
     * Scans the user's coupons for the id and returns its state; an id missing from the list fails
     * the test instead of giving a default.
     */
    private int couponState(long id) throws Exception {
        JSONArray all = JSON.parseObject(call("coupon/mine", "accessToken", token)).getJSONArray("coupons");
        for (int i = 0; i < all.size(); i++) if (all.getJSONObject(i).getLongValue("id") == id) return all.getJSONObject(i).getIntValue("state");
        throw new AssertionError("no coupon " + id);
    }

    @Test
    public void aCouponOffThePriceLeadsToThePayPageThatLeavesTheOrderUnpaid() throws Exception {
        ConfirmPlanOrderActivity c = confirm();
        // 满100 is more than the plan costs
        coupon(c, "¥30");
        assertEquals("红包不可用", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(c, R.id.tvCard));
        // With the ¥20 coupon the ¥50 plan leaves ¥30 to pay, which the pay page shows below as
        // "应付：¥30.0".
        coupon(c, "¥20");
        assertEquals("¥  20", text(c, R.id.tvCard));
        assertEquals("取消红包", text(c, R.id.tvRight));
        c.findViewById(R.id.tvCommit).performClick();
        // The confirmation screen finishes only after the order call answers, so waiting for that
        // makes sure the next activity has been started.
        waitFor("the pay page", c::isFinishing);
        Intent pay = shadowOf(c).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), pay.getComponent().getClassName());
        WebPayActivity w = Robolectric.buildActivity(WebPayActivity.class, pay).setup().get();
        WebView web = w.findViewById(R.id.Wvh5);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "planOrder/nativePay?accessToken=" + token + "&id="));
        assertEquals(1, couponState(401));
        // the page's pay button calls the bridge; the billing stand-in answers unpaid
        String page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("应付：¥30.0") && page.contains("未支付"));
        // The argument of the page's callPay is cut out of the HTML and handed to the registered
        // JavaScript interface directly, because the shadow WebView runs no script.
        Matcher m = Pattern.compile("PINGPP_ANDROID_SDK\\.callPay\\('([^']+)'\\)").matcher(page);
        assertTrue(page, m.find());
        ((WebPayActivity.JSInterface) shadowOf(web).getJavascriptInterface("PINGPP_ANDROID_SDK")).callPay(m.group(1));
        assertFalse(w.isFinishing());
        assertEquals(0, plan().getIntValue("state"));
    }

    @Test
    public void aRemovedCouponIsNotSentAndTheFullPriceIsAsked() throws Exception {
        ConfirmPlanOrderActivity c = confirm();
        coupon(c, "¥20");
        coupon(c, null);
        assertEquals("", text(c, R.id.tvCard));
        assertEquals(View.GONE, c.findViewById(R.id.tvRight).getVisibility());
        // a coupon the price can't take (满100) leaves none either
        coupon(c, "¥20");
        coupon(c, "¥30");
        // The refused ¥30 pick also drops the earlier ¥20 one, so the order goes out at the full
        // ¥50 and coupon 401 stays at state 0.
        assertEquals("", text(c, R.id.tvCard));
        assertEquals(View.GONE, c.findViewById(R.id.tvRight).getVisibility());
        c.findViewById(R.id.tvCommit).performClick();
        waitFor("the pay page", c::isFinishing);
        String page = page(shadowOf(c).getNextStartedActivity().getStringExtra("url"));
        assertTrue(page, page.contains("应付：¥50.0"));
        assertEquals(0, couponState(401));
    }

    @Test
    public void aCouponThatCoversThePriceEndsOnTheSuccessPage() throws Exception {
        ConfirmPlanOrderActivity c = confirm();
        // The ¥100 coupon is at least the ¥50 price, so no payment is asked and commit leads
        // straight to the success page.
        coupon(c, "¥100");
        c.findViewById(R.id.tvCommit).performClick();
        waitFor("the success page", c::isFinishing);
        Intent done = shadowOf(c).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(server.url() + "planOrder/success.jsp", done.getStringExtra("url"));
        assertEquals("支付成功", done.getStringExtra("title"));
        assertEquals(1, plan().getIntValue("state"));
        assertEquals(1, couponState(402));
        // back on the consultation the plan shows bought
        shown.pause().resume();
        // Pausing and resuming makes the details screen load the consultation again, after which
        // the buy button reads "已购买".
        waitFor("bought", () -> text(details, R.id.tvBuy).equals("已购买"));
        assertFalse(details.findViewById(R.id.tvBuy).isEnabled());
    }
}
