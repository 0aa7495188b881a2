/*
 * Robolectric tests of WebSetActivity as the course report page. The page is reached through
 * ReportActivity's see-report view once that view becomes visible. courseReport builds this chain
 * from a given intent, and comment drives the rating dialog. The tests check the loaded report
 * URL, the empty-comment refusal, the rating button's on and off states, the server's one-comment
 * limit, sharing, and the links to the blood pressure and self-test screens. Results are read back
 * from the server with call and page.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.fragment.PhysiotheraReportFragment;
import com.ellatec.view.StarBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** R6: the course report page (WebSetActivity) as ReportActivity opens it. */
public class WebSetActivityTest extends Env {

    /** The course report page of course 801, reached from a ReportActivity started with these extras. */
    private WebSetActivity courseReport(Intent report) {
        // ReportActivity is set up with the given extras; the test waits for tvSeeReport to turn
        // visible before clicking it.
        ReportActivity r = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        View see = r.findViewById(R.id.tvSeeReport);
        waitFor("report/mine", () -> see.getVisibility() == View.VISIBLE);
        see.performClick();
        // The click must start WebSetActivity; that same intent then sets it up, carrying whatever
        // extras ReportActivity put in it.
        Intent i = shadowOf(r).getNextStartedActivity();
        assertEquals(WebSetActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(WebSetActivity.class, i).setup().get();
    }

    /**
     * Extras of plan 107 and report 801 without the list flag that the reports list adds, which
     * leaves the rating button on.
     */
    private static Intent afterASession() {
        return new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("id", "107").putExtra("reportId", "801");
    }

    private static void comment(WebSetActivity w, String text, int stars) {
        w.findViewById(R.id.btPingLun).performClick();
        // Idling the main looper lets anything the click posted run before getLatestDialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        StarBarView bar = d.findViewById(R.id.sbv_starbar);
        // Places the touch in the middle of the wanted star, treating each star slot as 1.25 times
        // the bar height wide. For 4 stars on a 40 px bar, x = 40 × 1.25 × 3.5 = 175.
        float x = bar.getHeight() * 1.25f * (stars - 0.5f);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point with the same timestamp act as a tap on that star.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        ((EditText) d.findViewById(R.id.etContent)).setText(text);
        // The sure button sends the text and stars; the dialog must close right away.
        d.findViewById(R.id.btnSure).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void commentsTheDoctorOnceWithStars() throws Exception {
        String token = signIn().getAccessToken().getAccessToken();
        WebSetActivity w = courseReport(afterASession());
        // Expected page address: the server base plus courseReport/view.jsp with the signed-in
        // token and report 801.
        String url = server.url() + "courseReport/view.jsp?accessToken=" + token + "&courseReportId=801";
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.wvh5)).getLastLoadedUrl());
        assertTrue(page(url).contains("王明医师失眠调理方案"));
        View button = w.findViewById(R.id.btPingLun);
        assertTrue(button.isEnabled());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing sure with no text must raise the empty-content toast. Cancel then closes that
        // dialog before the real comment is made.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancle).performClick();

        comment(w, "疗程结束，睡眠好多了", 4);
        // A successful save turns btPingLun off, so the button going disabled marks that
        // doctor-comment/save has answered.
        waitFor("doctor-comment/save", () -> !button.isEnabled());
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        String mine = call("course-report/mine", "accessToken", token);
        // The server's JSON writes the score as a float, hence 4.0 for four stars.
        assertTrue(mine.contains("\"content\":\"疗程结束，睡眠好多了\"") && mine.contains("\"score\":4.0"));

        // from the reports list the commented course opens with the button off
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // btnHot shows the reports tab.
        m.findViewById(R.id.btnHot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = null;
        // PhysiotheraReportFragment sits in a child fragment manager, so both levels of fragments
        // are searched.
        for (Fragment r : m.getSupportFragmentManager().getFragments())
            for (Fragment f : r.getChildFragmentManager().getFragments()) if (f instanceof PhysiotheraReportFragment) rv = f.getView().findViewById(R.id.rvview);
        // Copied into an effectively final local so the lambda below can read it.
        RecyclerView list = rv;
        waitFor("course-report/mine", () -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.llitem).performClick();
        // Opened from the list, the already commented course shows the rating button disabled.
        assertFalse(courseReport(shadowOf(m).getNextStartedActivity()).findViewById(R.id.btPingLun).isEnabled());

        // after a session the button is on, and the server takes no second comment
        WebSetActivity again = courseReport(afterASession());
        comment(again, "再评一次", 5);
        // A second comment on report 801 is refused with this toast, and the button stays on for
        // the next try.
        waitFor("the refusal", () -> "您已评价过".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.findViewById(R.id.btPingLun).isEnabled());
    }

    @Test
    public void sharesAndLeadsToTheSelfTestAndTheBloodPressure() throws Exception {
        String token = signIn().getAccessToken().getAccessToken();
        WebSetActivity w = courseReport(afterASession());
        TextView share = w.findViewById(R.id.tvRight);
        assertEquals("分享", share.getText().toString());
        share.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The share dialog's targets are reached through its window's content view; the first
        // child of the first row is the first target.
        ViewGroup items = (ViewGroup) d.getWindow().getDecorView().findViewById(android.R.id.content);
        TextView weixin = (TextView) ((ViewGroup) items.getChildAt(0)).getChildAt(0);
        assertEquals("微信好友", weixin.getText().toString());
        weixin.performClick();
        Intent sent = shadowOf(w).getNextStartedActivity();
        // The share may come wrapped in a chooser; the inner intent is the ACTION_SEND being
        // checked.
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text carries the same report address as the page, token included.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("courseReport/view.jsp?accessToken=" + token + "&courseReportId=801"));

        // btSetBlood must open MyInfoActivity. btZiLun must open WebActivity on the examine start
        // page for this token.
        w.findViewById(R.id.btSetBlood).performClick();
        assertEquals(MyInfoActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        w.findViewById(R.id.btZiLun).performClick();
        Intent selfTest = shadowOf(w).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), selfTest.getComponent().getClassName());
        assertEquals(server.url() + "examine/?accessToken=" + token, selfTest.getStringExtra("url"));

        // the page's own self-test link: intro and result open in WebSetActivity, whose result leads to the main screen
        WebView wv = w.findViewById(R.id.wvh5);
        String intro = server.url() + "examine/intro?accessToken=" + token;
        assertTrue(page(wv.getUrl()).contains("href=\"" + intro + "\""));
        // Calls the page's WebViewClient directly, as a tap on the intro link would. In
        // WebSetActivity this starts a new WebSetActivity titled for the self-test.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, intro);
        Intent i = shadowOf(w).getNextStartedActivity();
        assertEquals("开始自测", i.getStringExtra("title"));
        WebSetActivity form = Robolectric.buildActivity(WebSetActivity.class, i).setup().get();
        // The form's submission as a GET with five answers: q0 = 1 and the rest 0, which the check
        // at the end expects to score 1.
        String submit = server.url() + "examine/result?accessToken=" + token + "&q0=1&q1=0&q2=0&q3=0&q4=0";
        assertTrue(page(intro).contains("action=\"" + server.url() + "examine/result\""));
        WebView fv = form.findViewById(R.id.wvh5);
        shadowOf(fv).getWebViewClient().shouldOverrideUrlLoading(fv, submit);
        // Submitting finishes the form screen and starts a result screen with its own title.
        assertTrue(form.isFinishing());
        i = shadowOf(form).getNextStartedActivity();
        assertEquals("自测详情", i.getStringExtra("title"));
        WebSetActivity result = Robolectric.buildActivity(WebSetActivity.class, i).setup().get();
        WebView rv = result.findViewById(R.id.wvh5);
        assertTrue(page(rv.getUrl()).contains("href=\"mod:index\""));
        WebViewClient client = shadowOf(rv).getWebViewClient();
        // mod:index is an in-app link rather than a web address: it starts MainActivity and
        // finishes both the result screen and the first report page.
        client.shouldOverrideUrlLoading(rv, "mod:index");
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing() && w.isFinishing());
        // The saved self-test appears in survey/mine with the score 1 from the answers above.
        assertTrue(call("survey/mine", "accessToken", token).contains("自测得分：<font color='#20a871'>1</font> 分"));
    }
}
