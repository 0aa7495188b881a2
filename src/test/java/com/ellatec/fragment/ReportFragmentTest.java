/*
 * Robolectric tests of the reports tab. Course reports come from the server, or from the local
 * LitePal table when offline; the tab also lists self-test reports. The tests check paging of both
 * lists, the reload on resume, and the list surviving a recreate. tab clicks btnHot and returns
 * the wanted child fragment from ReportFragment's child fragment manager. secondPage expects a
 * full page of ten, scrolls, and then expects one more row. Self-test pages are driven by calling
 * the WebViewClient with the addresses their links and form would load.
 */
package com.ellatec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.activity.MainActivity;
import com.ellatec.activity.ReportActivity;
import com.ellatec.activity.WebActivity;
import com.ellatec.bean.report.ReportSuperBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** R1 (course reports, server and local) and R2 (self-tests) of the reports tab. */
public class ReportFragmentTest extends Env {

    /**
     * Throws AssertionError when no child of the given type exists, so a missing tab fails the
     * test at once.
     */
    private static <T extends Fragment> T tab(MainActivity a, Class<T> type) {
        a.findViewById(R.id.btnHot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment r : a.getSupportFragmentManager().getFragments())
            if (r instanceof ReportFragment) for (Fragment f : r.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type + " not shown");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheServersCourseReportsAndOpensOne() throws Exception {
        signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = tab(a, PhysiotheraReportFragment.class).getView().findViewById(R.id.rvview);
        // The seeded server holds one course report for this account.
        waitFor("course-report/mine", () -> rv.getAdapter().getItemCount() == 1);
        View row = row(rv, 0);
        assertEquals("王明医师失眠调理方案", text(row, R.id.tvName));
        assertEquals("疗程： 3/3", text(row, R.id.tvCount));
        assertEquals("医师： 王明", text(row, R.id.tvDoctor));
        row.findViewById(R.id.llitem).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), i.getComponent().getClassName());
        // The row's intent carries plan 107, report 801 and list=true. ispl is read with the
        // default true, so a false result proves the extra was set to false.
        assertEquals("107", i.getStringExtra("id"));
        assertEquals("801", i.getStringExtra("reportId"));
        assertTrue(i.getBooleanExtra("list", false));
        assertFalse(i.getBooleanExtra("ispl", true));
    }

    @Test
    public void theCourseReportsShowAgainOnceThePhoneIsTurned() throws Exception {
        signIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.btnHot).performClick();
        // the app's Bluetooth permission, granted at install on a phone, for the new screen's headset check
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        // recreate replaces the activity as on rotation, with its fragments restored from saved
        // state.
        c.recreate();
        c.get().findViewById(R.id.btnHot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the new screen's tab, the last one added
        Fragment shown = c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ReportFragment && f.isVisible()).reduce((x, y) -> y).get();
        RecyclerView rv = shown.getView().findViewById(R.id.rvview);
        assertNotNull(rv);
        waitFor("course-report/mine", () -> rv.getAdapter().getItemCount() == 1);
    }

    @Test
    public void offlineListsTheLocalReports() throws Exception {
        signIn();
        // A local course record not yet uploaded: plan 101 at session 1 of 6, which the row shows
        // as 1/6.
        ReportSuperBean local = new ReportSuperBean();
        local.setUserId("1");
        local.setPlanId("101");
        local.setPlanName("深度睡眠调理");
        local.setCategray("系统方案");
        local.setIndex(1);
        local.setToatle(6);
        local.setStartTime("2024-04-08 22:00:00");
        local.setUpload("false");
        local.save();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the test expects the local records instead of a server call.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        RecyclerView rv = tab(a, PhysiotheraReportFragment.class).getView().findViewById(R.id.rvview);
        // No wait is needed: the local list is filled by the time the tab is shown.
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = row(rv, 0);
        assertEquals("深度睡眠调理", text(row, R.id.tvName));
        assertEquals("疗程： 1/6", text(row, R.id.tvCount));
        // Resuming must not add the local record twice.
        c.pause().resume();
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    private static void secondPage(RecyclerView rv) {
        // Pages hold ten rows: a full first page, then a scroll far down loads the eleventh.
        waitFor("page 1", () -> rows(rv) == 10);
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("page 2", () -> rows(rv) == 11);
    }

    @Test
    public void aSecondPageJoinsOnceAndComingBackShowsTheFirstAgain() throws Exception {
        String token = signIn().getAccessToken().getAccessToken();
        // Ten self-tests plus the one already seeded make eleven.
        for (int i = 0; i < 10; i++) page(server.url() + "examine/result?accessToken=" + token + "&q0=1&q1=1&q2=1&q3=1&q4=1");
        // the open course's third session, then nine courses of three: eleven courses
        for (int i = 0; i < 28; i++) call("report/save", "accessToken", token, "report.plan.id", "107", "report.startTime", "2024-05-10 22:" + (10 + i) + ":00");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView courses = tab(c.get(), PhysiotheraReportFragment.class).getView().findViewById(R.id.rvview);
        secondPage(courses);
        ((ViewGroup) ((ViewGroup) c.get().findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
        RecyclerView tests = tab(c.get(), MineReportFragment.class).getView().findViewById(R.id.rvview);
        secondPage(tests);
        c.pause().resume();
        // Resume must cut both lists back to their first page.
        for (RecyclerView rv : new RecyclerView[]{courses, tests}) waitFor("page 1 again", () -> rows(rv) == 10);
    }

    @Test
    public void selfTestsOpenTheirResultAndANewTestJoinsTheList() throws Exception {
        String token = signIn().getAccessToken().getAccessToken();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        MineReportFragment f = tab(a, MineReportFragment.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals("自测报告", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        RecyclerView rv = f.getView().findViewById(R.id.rvview);
        waitFor("survey/mine", () -> rv.getAdapter().getItemCount() == 1);
        View row = row(rv, 0);
        // The seeded self-test row shows its time and a score of 6.
        assertEquals("报告产生时间： 2024-02-28 09:00:00", text(row, R.id.tvTime));
        assertTrue(text(row, R.id.tvType).contains("自测得分：6 分"));
        row.performClick();
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(page(result.getStringExtra("url")).contains("您存在轻度睡眠或情绪问题"));

        // a new self-test: the examine pages in WebActivity, driven as their links and form would
        f.getView().findViewById(R.id.tvMine).performClick();
        Intent start = shadowOf(a).getNextStartedActivity();
        assertEquals(server.url() + "examine/?accessToken=" + token, start.getStringExtra("url"));
        WebActivity w = Robolectric.buildActivity(WebActivity.class, start).setup().get();
        WebView wv = w.findViewById(R.id.Wvh5);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        String intro = server.url() + "examine/intro?accessToken=" + token;
        assertTrue(page(start.getStringExtra("url")).contains("href=\"" + intro + "\""));
        client.shouldOverrideUrlLoading(wv, intro);
        assertEquals(intro, shadowOf(wv).getLastLoadedUrl());
        assertTrue(page(intro).contains("action=\"" + server.url() + "examine/result\""));
        // All five answers at 3 score 5 × 3 = 15, checked on the result page and then in the list.
        String submit = server.url() + "examine/result?accessToken=" + token + "&q0=3&q1=3&q2=3&q3=3&q4=3";
        client.shouldOverrideUrlLoading(wv, submit);
        assertEquals(submit, shadowOf(wv).getLastLoadedUrl());
        String done = page(submit);
        assertTrue(done.contains("15</font> 分") && done.contains("href=\"mod:examine\""));
        // mod:examine starts MainActivity and finishes WebActivity.
        client.shouldOverrideUrlLoading(wv, "mod:examine");
        assertEquals(MainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertTrue(w.isFinishing());

        c.pause().resume();
        // After resume the list reloads with two entries, the new test first.
        waitFor("the new self-test", () -> rv.getAdapter().getItemCount() == 2);
        assertTrue(text(row(rv, 0), R.id.tvType).contains("自测得分：15 分"));
    }
}
