/*
 * Walks the booking flow across screens by building each screen from the Intent its predecessor
 * started. For screens started for a result, the result is handed back with answer(). The main
 * test chooses a doctor, days and a time, a description and a coupon, confirms the booking, and
 * reads the saved appointment back from the server. The shorter tests check the coupon removal
 * path and the form rules of the outpatient and time-picker screens.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.bean.DoctorSearchBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class AppointmentTest extends Env {

    /**
     * Asserts that the intent targets c before building it, so a wrong next screen fails here with
     * both class names.
     */
    static <T extends Activity> T start(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Returns what the finished screen set to the screen that started it for a result. */
    static void answer(Activity caller, IntentForResult asked, Activity done) {
        // A result exists only once the screen has called finish(). receiveResult hands the code
        // and data back to the caller's onActivityResult under the original request.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Picks the coupon of this id in SelectVoucherActivity, or "不使用代金券" for null, and hands the answer back. */
    static void pickCoupon(ConfirmOrderActivity confirm, String id) {
        confirm.findViewById(R.id.rlCardVoucher).performClick();
        IntentForResult asked = shadowOf(confirm).getNextStartedActivityForResult();
        SelectVoucherActivity voucher = start(SelectVoucherActivity.class, asked.intent);
        // The coupon list fills only when its reply arrives.
        waitFor("coupons", () -> !voucher.couponsBeanList.isEmpty());
        int at = 0;
        while (id != null && !id.equals(voucher.couponsBeanList.get(at).getId())) at++;
        // row() lays the list out so the holder exists. For null the tap goes to R.id.view of row
        // 0; otherwise it goes to the background of the coupon's row.
        row(voucher.findViewById(R.id.rvview), at).findViewById(id == null ? R.id.view : R.id.rlBg).performClick();
        answer(confirm, asked, voucher);
    }

    /** The details of the new appointment, which ConfirmOrderActivity opens after booking. */
    static SubscribleDateilsActivity booked(ConfirmOrderActivity confirm) {
        // ConfirmOrderActivity finishes once the booking reply is handled, then the details screen
        // it started is built.
        waitFor("the booking", confirm::isFinishing);
        SubscribleDateilsActivity view = start(SubscribleDateilsActivity.class, shadowOf(confirm).getNextStartedActivity());
        TextView state = view.findViewById(R.id.tvState);
        // The state text is set from the details screen's own reply, so seeing it means the
        // details have loaded.
        waitFor("the details", () -> state.getText().toString().equals("请耐心等待医师处理"));
        return view;
    }

    @Test
    public void bookTwoDaysOneTimeWithCouponLandsOnPendingDetails() throws Exception {
        String token = signIn().getAccessToken().getAccessToken();
        // Takes the first search hit so the screen gets the same bean the doctor list would pass.
        DoctorSearchBean.DoctorsBean doctor = JSON.parseObject(call("doctor/search", "accessToken", token, "query.name", "王明"),
                DoctorSearchBean.class).getDoctors().get(0);
        DoctorDetailsActivity details = start(DoctorDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DoctorDetailsActivity.class).putExtra("from", "add").putExtra("doctorsBean", doctor));
        details.findViewById(R.id.rlMenZhen).performClick();
        OutpatientActivity out = start(OutpatientActivity.class, shadowOf(details).getNextStartedActivity());

        out.findViewById(R.id.rlTime).performClick();
        IntentForResult asked = shadowOf(out).getNextStartedActivityForResult();
        SelectorTimeActivity time = start(SelectorTimeActivity.class, asked.intent);
        // Days at positions 0 and 2 and the time at position 1 are saved as day "1,3" and time
        // "2": each position plus one, joined by commas.
        row(time.findViewById(R.id.sgWeek), 0).findViewById(R.id.tvWeek).performClick();
        row(time.findViewById(R.id.sgWeek), 2).findViewById(R.id.tvWeek).performClick();
        row(time.findViewById(R.id.sgTime), 1).findViewById(R.id.tvTime).performClick();
        time.findViewById(R.id.btCommit).performClick();
        answer(out, asked, time);
        // tvTime reads 已选择 only after the picker's result has been handed back.
        assertEquals("已选择", ((TextView) out.findViewById(R.id.tvTime)).getText().toString());
        ((EditText) out.findViewById(R.id.etIntor)).setText("夜间易醒");
        out.findViewById(R.id.btCommit).performClick();

        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, shadowOf(out).getNextStartedActivity());
        pickCoupon(confirm, "401");
        assertEquals("¥20", ((TextView) confirm.findViewById(R.id.tvCard)).getText().toString());
        confirm.findViewById(R.id.tvCommit).performClick();

        SubscribleDateilsActivity view = booked(confirm);
        String content = ((TextView) view.findViewById(R.id.tvContent)).getText().toString();
        // 130.0 here, against 150.0 without a coupon for the same doctor id 11 in the next test,
        // matches the ¥20 coupon being taken off.
        assertTrue(content, content.contains("预约医师：王明") && content.contains("门诊待支付：130.0元") && content.contains("病症描述：夜间易醒"));
        JSONObject saved = JSON.parseObject(call("appointment/view", "accessToken", token, "id", view.getIntent().getStringExtra("id"))).getJSONObject("appointment");
        assertEquals("1,3", saved.getString("day"));
        assertEquals("2", saved.getString("time"));
        // The saved price must equal the text shown on the confirm screen, so what is displayed is
        // what is sent.
        assertEquals(((TextView) confirm.findViewById(R.id.tvPrice)).getText().toString(), saved.getString("price"));
    }

    /** A description typed and then deleted again leaves 提交 off, as before any text. */
    @Test
    public void aDeletedDescriptionTurnsCommitOffAgain() {
        // No sign-in is needed here; only the screen's local text handling runs.
        OutpatientActivity out = Robolectric.buildActivity(OutpatientActivity.class, new Intent().putExtra("id", "11")).setup().get();
        EditText intor = out.findViewById(R.id.etIntor);
        intor.setText("头痛");
        assertTrue(out.findViewById(R.id.btCommit).isEnabled());
        intor.setText("");
        assertFalse(out.findViewById(R.id.btCommit).isEnabled());
    }

    @Test
    public void aRemovedCouponIsNotSentAndTheFullPriceIsAsked() throws Exception {
        String token = signIn().getAccessToken().getAccessToken();
        // Builds the confirm screen with the extras the outpatient screen passes: weeks "2", times
        // "1" and a price of 150.0.
        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
                .putExtra("id", "11").putExtra("weeks", "2").putExtra("times", "1").putExtra("intor", "头痛").putExtra("appointmentPrice", "150.0"));
        pickCoupon(confirm, "401");
        // Choosing "no coupon" after coupon 401 empties tvCard.
        pickCoupon(confirm, null);
        assertEquals("", ((TextView) confirm.findViewById(R.id.tvCard)).getText().toString());
        confirm.findViewById(R.id.tvCommit).performClick();
        String content = ((TextView) booked(confirm).findViewById(R.id.tvContent)).getText().toString();
        assertTrue(content, content.contains("门诊待支付：150.0元"));
        // coupon/mine with state 0 lists the unused coupons; 401 still being there shows that
        // booking did not use it.
        JSONArray unused = JSON.parseObject(call("coupon/mine", "accessToken", token, "query.state", "0")).getJSONArray("coupons");
        assertTrue(unused.toString(), unused.stream().anyMatch(o -> ((JSONObject) o).getLongValue("id") == 401));
    }

    @Test
    public void timePickerNeedsADayAndATime() {
        SelectorTimeActivity time = Robolectric.buildActivity(SelectorTimeActivity.class,
                new Intent().putExtra("code", 1)).setup().get();
        time.findViewById(R.id.btCommit).performClick();
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        // The expected toast text is the same both times, so clearing it first makes the next
        // assertion see a new toast.
        ShadowToast.reset();
        // A day with no time still gives the toast and leaves the picker open.
        row(time.findViewById(R.id.sgWeek), 4).findViewById(R.id.tvWeek).performClick();
        time.findViewById(R.id.btCommit).performClick();
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        assertFalse(time.isFinishing());
        // a second tap takes a day off again; "all" picks every time
        row(time.findViewById(R.id.sgWeek), 6).findViewById(R.id.tvWeek).performClick();
        row(time.findViewById(R.id.sgWeek), 4).findViewById(R.id.tvWeek).performClick();
        time.findViewById(R.id.btTime).performClick();
        time.findViewById(R.id.btCommit).performClick();
        assertTrue(time.isFinishing());
        // Position 4 tapped twice is off again and only position 6 stays on, so weeks is "7". The
        // "all" button sets times to "1,2,3".
        assertEquals(1, shadowOf(time).getResultCode());
        assertEquals("7", shadowOf(time).getResultIntent().getStringExtra("weeks"));
        assertEquals("1,2,3", shadowOf(time).getResultIntent().getStringExtra("times"));
    }
}
