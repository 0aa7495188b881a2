/*
 * Exercises the screen that shows one course's treatment sessions, opened for plan id "107" either
 * as the reports list opens it or as a finished session does. Helpers wait for a session's start
 * time to appear, fetch the tab fragment placed in llCenter, and turn what a chart view draws into
 * a list of colour strings so drawings compare without pixels. Tests move between sessions with
 * ivUp and ivDown, read alarms, rate a session through the star dialog, check charts built in
 * code, and check the offer to collect the plan, which comes only when no list extra is given and
 * the course has ended.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.bean.alarm.AlarmLocalBean;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.fragment.CollectFragment;
import com.ellatec.fragment.ReportShengLiFragment;
import com.ellatec.fragment.ReportXinLiFragment;
import com.ellatec.view.BloodView;
import com.ellatec.view.ChartView;
import com.ellatec.view.EcgView;
import com.ellatec.view.StarBarView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** R3 (a course's sessions and their tabs), R4 (rating a session) and R5 (collecting the plan at the end of a course). */
public class ReportActivityTest extends Env {

    /** Opened as the reports list opens it (list) or as a finished session does (no list). */
    private static ReportActivity open(String reportId, boolean list) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("id", "107").putExtra("reportId", reportId);
        // Without these extras the screen behaves as opened after a session, which is the path
        // that can show the collect dialog.
        if (list) i.putExtra("list", true).putExtra("ispl", false);
        return Robolectric.buildActivity(ReportActivity.class, i).setup().get();
    }

    private static void waitForSession(ReportActivity a, String startTime) {
        TextView t = a.findViewById(R.id.tvStartTime);
        // The label fills in only after the session loads, so matching it is how a test knows
        // which session is on screen.
        waitFor("session " + startTime, () -> t.getText().toString().equals("开始时间: " + startTime));
    }

    private static View shown(ReportActivity a, Class<? extends Fragment> type) {
        // Idling the main looper lets pending fragment transactions commit before the fragment in
        // llCenter is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.llCenter);
        assertTrue(type.isInstance(f));
        return f.getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Draws a chart: "#colour:points" for each line it draws, "#colour" for each bar (which must lie inside it). */
    private static List<String> drawn(View v) {
        // UNSPECIFIED lets the view pick its own size, and the layout at that size sets the
        // bitmap's size and the bounds the bar check uses.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        // The legacy shadow canvas records each path and rect drawn, with its paint, instead of
        // rendering pixels.
        ShadowLegacyCanvas s = Shadow.extract(c);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < s.getPathPaintHistoryCount(); i++) {
            ShadowLegacyPath p = Shadow.extract(s.getDrawnPath(i));
            // The colour is masked with 0xffffff to drop alpha, so 0xffe84c3d prints as "#e84c3d";
            // the number after the colon is the path's point count, as in "#e84c3d:5" for a
            // five-point line.
            l.add(String.format("#%06x:%d", s.getDrawnPathPaint(i).getColor() & 0xffffff, p.getPoints().size()));
        }
        for (int i = 0; i < s.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent r = s.getDrawnRect(i);
            assertTrue(r.top >= 0 && r.bottom <= v.getHeight());
            l.add(String.format("#%06x", r.paint.getColor() & 0xffffff));
        }
        return l;
    }

    @Test
    public void browsesTheSessionsOfACourseWithTheirChartsAndAlarms() throws Exception {
        String token = signIn().getAccessToken().getAccessToken();
        ReportActivity a = open("801", true);
        waitForSession(a, "2024-03-07 22:00:00");
        assertEquals("持续时间： 20分钟", text(a.getWindow().getDecorView(), R.id.tvLastTime));
        // Only the latest session shows tvSeeReport and hides ivDown; on the previous one both
        // flip.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvSeeReport).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ivDown).getVisibility());
        View s = shown(a, ReportShengLiFragment.class);
        assertEquals("最高:72次/分", text(s, R.id.max_pbm));
        assertEquals("最低:68次/分", text(s, R.id.min_pbm));
        assertEquals("平均:70次/分", text(s, R.id.rag_pbm));
        // The heart rate chart draws one five-point line; the blood view draws two three-point
        // lines in two colours.
        assertEquals(List.of("#e84c3d:5"), drawn(s.findViewById(R.id.lineChartView)));
        assertEquals(List.of("#e84c3d:3", "#9900ff:3"), drawn(s.findViewById(R.id.bloodView)));
        // the 情绪 levels of 8, 6 and 4: 偏高, 偏高, 正常
        List<String> levels = List.of("#96c0ec", "#96c0ec", "#20a871");
        assertEquals(levels, drawn(s.findViewById(R.id.chartView)));

        a.findViewById(R.id.ivUp).performClick();
        waitForSession(a, "2024-03-06 22:00:00");
        assertEquals(View.GONE, a.findViewById(R.id.tvSeeReport).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivDown).getVisibility());
        View s2 = shown(a, ReportShengLiFragment.class);
        // The alarm count comes with report/detail after the session is shown, so the test waits
        // for the label "1条".
        waitFor("report/detail", () -> text(s2, R.id.tvAlarm).equals("1条"));
        s2.findViewById(R.id.tvAlarm).performClick();
        ListView alarms = s2.findViewById(R.id.lvAlarm);
        assertEquals(View.VISIBLE, alarms.getVisibility());
        // The adapter builds the row directly, since the list's children may not be laid out yet,
        // and that row is passed to performItemClick.
        View row = alarms.getAdapter().getView(0, null, alarms);
        assertEquals("早搏", text(row, R.id.tvAlarmName));
        alarms.performItemClick(row, 0, 0);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebSetActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("报警详情", page.getStringExtra("title"));
        // The alarm page's URL carries the user's token and alarm id 951, and page() fetches it to
        // check the server's text.
        assertEquals(server.url() + "alarm/view.jsp?accessToken=" + token + "&id=951", page.getStringExtra("url"));
        assertTrue(page(page.getStringExtra("url")).contains("检测到早搏"));

        a.findViewById(R.id.ivUp).performClick();
        a.findViewById(R.id.ivUp).performClick();
        waitForSession(a, "2024-03-05 22:00:00");
        // Two ivDown clicks after the earlier moves must bring back the latest session, with its
        // report link visible again.
        a.findViewById(R.id.ivDown).performClick();
        a.findViewById(R.id.ivDown).performClick();
        waitForSession(a, "2024-03-07 22:00:00");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvSeeReport).getVisibility());

        // Each of the XinLi tab's three charts draws the same three level colours as chartView on
        // the first tab.
        a.findViewById(R.id.tvXinLi).performClick();
        View x = shown(a, ReportXinLiFragment.class);
        for (int id : new int[]{R.id.qingxuView, R.id.shengxinView, R.id.shengxinJView}) {
            assertEquals(levels, drawn(x.findViewById(id)));
        }
    }

    @Test
    public void aSessionWithoutAlarmsOnTheServerShowsNoneOfTheKeptOnes() throws Exception {
        signIn();
        // A locally saved alarm with the same user and start time as the shown session must not
        // appear: the list stays empty and the label shows no count.
        AlarmLocalBean kept = new AlarmLocalBean();
        kept.setUserId("1");
        kept.setStartTime("2024-03-07 22:00:00");
        kept.save();
        ReportActivity a = open("801", true);
        waitForSession(a, "2024-03-07 22:00:00");
        View s = shown(a, ReportShengLiFragment.class);
        waitFor("report/detail", () -> text(s, R.id.tvAlarm).equals("条"));
        assertEquals(0, ((ListView) s.findViewById(R.id.lvAlarm)).getCount());
    }

    /** The charts as code builds them, without a layout's attributes, measured before their data. */
    @Test
    public void chartsTakeTheirStatedDefaultsAndDrawEachLineOnce() {
        Context a = RuntimeEnvironment.getApplication();
        ChartView chart = new ChartView(a);
        BloodView blood = new BloodView(a);
        // AT_MOST 320 on both axes lets each view take up to 320 pixels, measured before any data
        // is set.
        int screen = View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST);
        chart.measure(screen, screen);
        blood.measure(screen, screen);
        ArrayList<Integer> values = new ArrayList<>(List.of(100, 120));
        // ChartView draws one bar per value, two here, both "#ff3d3d"; BloodView draws its two
        // lists as two lines of two points each.
        chart.setYItem(values);
        chart.setTime("", "");
        chart.setMaxYValue(200);
        blood.setUpDown(values, values);
        blood.setTime("", "");
        blood.setMaxYValue(200);
        assertEquals(List.of("#ff3d3d", "#ff3d3d"), drawn(chart));
        assertEquals(List.of("#ff0000:2", "#9900ff:2"), drawn(blood));
        // drawn again, the same lines and no more
        assertEquals(List.of("#ff0000:2", "#9900ff:2"), drawn(blood));

        // a full ECG trace moves every kept point left for the new one
        EcgView ecg = new EcgView(a);
        // Each point starts at x 300, so p[250].x < p[251].x can hold only if the view shifts the
        // very Point objects it was given.
        Point[] p = new Point[252];
        for (int i = 0; i < p.length; i++) ecg.AddPoint(p[i] = new Point(300, 10));
        assertTrue(p[250].x < p[251].x);
    }

    private static void rate(View tab, int stars) {
        tab.findViewById(R.id.btPingLun).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        StarBarView bar = d.findViewById(R.id.sbv_starbar);
        // With zero stars no touch is sent, so confirming runs with no rating, which the screen
        // refuses with "请选择评分".
        if (stars > 0) {
            // Touch x is bar height × 1.25 × (stars − 0.5): for 4 stars on a 40-pixel bar, 40 ×
            // 1.25 × 3.5 = 175.
            float x = bar.getHeight() * 1.25f * (stars - 0.5f);
            long t = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
            assertEquals(stars, bar.getStarRating(), 0);
        }
        d.findViewById(R.id.btnSure).performClick();
    }

    @Test
    public void aSessionsRatingSticksAfterReopening() throws Exception {
        signIn();
        ReportActivity a = open("801", true);
        waitForSession(a, "2024-03-07 22:00:00");
        // The latest session has no rating panel; the previous one has it.
        assertEquals(View.GONE, shown(a, ReportShengLiFragment.class).findViewById(R.id.ll_pinglun).getVisibility());
        a.findViewById(R.id.ivUp).performClick();
        View s = shown(a, ReportShengLiFragment.class);
        View panel = s.findViewById(R.id.ll_pinglun);
        assertEquals(View.VISIBLE, panel.getVisibility());
        rate(s, 0);
        waitFor("the refusal", () -> "请选择评分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, panel.getVisibility());
        rate(s, 4);
        // The panel hides once report/editScore answers, and the bar keeps the 4 stars.
        waitFor("report/editScore", () -> panel.getVisibility() == View.GONE);
        assertEquals(4, ((StarBarView) s.findViewById(R.id.sbv_starbar)).getStarRating(), 0);

        // A fresh screen over the same course must show the previous session already rated with no
        // panel, so the score comes back from the server.
        ReportActivity again = open("801", true);
        waitForSession(again, "2024-03-07 22:00:00");
        again.findViewById(R.id.ivUp).performClick();
        waitForSession(again, "2024-03-06 22:00:00");
        View s2 = shown(again, ReportShengLiFragment.class);
        assertEquals(View.GONE, s2.findViewById(R.id.ll_pinglun).getVisibility());
        assertEquals(4, ((StarBarView) s2.findViewById(R.id.sbv_starbar)).getStarRating(), 0);
    }

    @Test
    public void theEndOfACourseOffersToCollectThePlan() throws Exception {
        signIn();
        Prescription p = new Prescription();
        p.setUserId("1");
        p.setPlanId("107");
        p.setName("王明医师失眠调理方案");
        // A saved Prescription for plan "107" is what the end-of-course check finds; opened
        // without the list extra, the screen then shows the collect dialog.
        p.save();
        ReportActivity a = open("801", false);
        waitFor("the offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("本次疗程治疗结束,\n是否收藏调理方案", text(d.getWindow().getDecorView(), R.id.tvContent));
        d.findViewById(R.id.btnSure).performClick();
        waitFor("favorite/save", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The local prescription is marked collected once favorite/save answers.
        assertTrue(DataSupport.where("planId = ?", "107").findFirst(Prescription.class).isCollect());

        MinePhysiotherapyActivity m = Robolectric.buildActivity(MinePhysiotherapyActivity.class).setup().get();
        // The indicator's first child holds the tab views; the third (index 2) shows the
        // CollectFragment.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) m.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = null;
        // The fragment is found by type among all the manager's fragments; if several match, the
        // last one is kept.
        for (Fragment g : m.getSupportFragmentManager().getFragments()) if (g instanceof CollectFragment) f = g;
        RecyclerView rv = f.getView().findViewById(R.id.rvview);
        // The newly collected plan must be the first of at least two favourites.
        waitFor("favorite/mine", () -> rv.getAdapter().getItemCount() >= 2 && text(row(rv, 0), R.id.tvName).equals("王明医师失眠调理方案"));
    }

    @Test
    public void anUnfinishedCourseOffersNeitherItsReportNorTheCollecting() throws Exception {
        signIn();
        Prescription p = new Prescription();
        p.setUserId("1");
        p.setPlanId("107");
        p.save();
        // With a null reportId the screen shows the course's latest session; this course is not
        // over, so neither the report link nor the collect dialog appears.
        ReportActivity a = open(null, false);
        waitForSession(a, "2024-03-21 22:00:00");
        assertEquals(View.GONE, a.findViewById(R.id.tvSeeReport).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
