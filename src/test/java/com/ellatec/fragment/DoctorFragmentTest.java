/*
 * Robolectric tests of MainActivity's doctor tab. They cover listing the signed-in user's doctors
 * with their signing state, pull-to-refresh, and loading a second page by scrolling. They also
 * check that resume goes back to the first page, that a row opens its details, that a new account
 * sees an empty view, and that the spinner collapses after a signed-out pull. tab() sets up the
 * activity and shows the tab, storing the controller and the activity in fields that later steps
 * use, so it must run first in each test.
 */
package com.ellatec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.andview.refreshview.XRefreshView;
import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.activity.AddDoctorActivity;
import com.ellatec.activity.DoctorDetailsActivity;
import com.ellatec.activity.MainActivity;
import com.ellatec.bean.LoginBean;
import com.ellatec.bean.PatientMine;
import com.ellatec.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class DoctorFragmentTest extends Env {

    /**
     * Kept so a test can pause and resume the same activity that tab() set up.
     */
    private ActivityController<MainActivity> c;
    private MainActivity a;

    /**
     * Clicks btnFind and waits until a visible DoctorFragment is present.
     */
    private View tab() {
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        a.findViewById(R.id.btnFind).performClick();
        waitFor("doctor tab", () -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DoctorFragment && f.isVisible()));
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // Root view of the first DoctorFragment found; all row and widget lookups go through it.
        return a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DoctorFragment).findFirst().get().getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMyDoctorsRefreshesLoadsMoreAndOpensDetails() throws Exception {
        String token = signIn().getAccessToken().getAccessToken();
        View v = tab();
        RecyclerView rv = v.findViewById(R.id.rvview);
        // The seeded account starts with two doctors: the first unsigned, the second signed.
        waitFor("my doctors", () -> rv.getChildCount() >= 2);
        View first = rv.getChildAt(0);
        assertEquals("李静", text(first, R.id.tvName));
        assertEquals("副主任医师", text(first, R.id.tvType));
        assertEquals("东方第一人民医院", text(first, R.id.tvHospital));
        assertEquals("心理科", text(first, R.id.tvRoom));
        assertEquals("未签约", text(first, R.id.tvState));
        assertEquals("已签约", text(rv.getChildAt(1), R.id.tvState));
        // nine more doctors become mine through consultations: the list then fills a page and a second
        for (int id : new int[]{13, 15, 16, 17, 18, 19, 21, 22}) call("diagnosis/save", "accessToken", token, "diagnosis.doctor.id", "" + id, "diagnosis.content", "x");
        call("appointment/save", "accessToken", token, "appointment.doctor.id", "14", "appointment.day", "2099-01-01", "appointment.time", "09:00");
        XRefreshView xr = v.findViewById(R.id.xrview);
        // After the pull, the looper runs one second so the refresh's posted work can happen.
        pull(xr);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("refreshed page", () -> rows(rv) == 10);
        // After the refresh, a doctor added above now heads the list.
        assertEquals("刘芳", text(rv.getChildAt(0), R.id.tvName));
        // A scroll far past the end reaches the bottom of the list and triggers loading the next
        // page.
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("second page", () -> rows(rv) == 11);
        // coming back to the screen shows the first page again, once
        c.pause().resume();
        waitFor("first page again", () -> rows(rv) == 10);
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // llbg is the row's clickable area. The details intent carries from=mine and the row's
        // bean.
        rv.getChildAt(0).findViewById(R.id.llbg).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DoctorDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mine", next.getStringExtra("from"));
        assertEquals("刘芳", ((PatientMine.PatientsBean) next.getSerializableExtra("patientsBean")).getDoctor().getName());
    }

    @Test
    public void aNewUserSeesTheEmptyViewThatOffersToAddADoctor() throws Exception {
        // A new account made by captcha signup, with server.lastCode giving the code that was
        // sent. Its login bean is stored in Constants.loginBean in place of signIn.
        call("captcha/send", "captcha.mobile", "13900000001", "captcha.type", "signup");
        Constants.loginBean = JSON.parseObject(call("user/signup", "user.username", "13900000001", "code", server.lastCode("13900000001"), "user.password", "abc123"), LoginBean.class);
        View v = tab();
        View add = v.findViewById(R.id.btAdd);
        // With no doctors, btAdd shows and the list is gone.
        waitFor("empty view", () -> add.isShown());
        assertEquals(View.GONE, v.findViewById(R.id.rvview).getVisibility());
        add.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("选择医师获取治疗方案", ((TextView) d.findViewById(R.id.tvContent)).getText().toString());
        d.findViewById(R.id.btnSure).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AddDoctorActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A finger drawn down the list: XRefreshView's pull-to-refresh. */
    private static void pull(XRefreshView xr) {
        // Every event uses one timestamp: down at y 10, moves to 200 and 400, up at 400, a 390 px
        // drag downward.
        long t = SystemClock.uptimeMillis();
        xr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        xr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
        xr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        xr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void aPullWhileSignedOutStopsItsSpinner() {
        View v = tab();
        XRefreshView xr = v.findViewById(R.id.xrview);
        pull(xr);
        // The first child of the XRefreshView, its header, has height after the pull. Two seconds
        // later, with no account, its height must be back to 0.
        assertTrue(xr.getChildAt(0).getLayoutParams().height > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, xr.getChildAt(0).getLayoutParams().height);
    }
}
