/*
 * Checks the self-physiotherapy screen opened from MainActivity. The mental, physical and
 * favourite plan lists are filled from the test server, and the plans are kept on the phone and
 * listed again with no network. A plan whose music is missing asks before downloading and shows
 * progress, and plans with a music-less prescription open with no prompt. Favourites list nothing
 * without a login. Reports and alarms kept on the phone are uploaded each time the main activity
 * shows. open reuses one MainActivity per test, and tap and waitRows give threads and delayed
 * main-looper work time before asserting.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ellatec.R;
import com.ellatec.bean.alarm.AlarmLocalBean;
import com.ellatec.bean.report.ReportSuperBean;
import com.ellatec.bean.prescription.MusicBean;
import com.ellatec.fragment.CollectFragment;
import com.ellatec.fragment.MentalityFragment;
import com.ellatec.fragment.PhysiologyFragment;
import com.ellatec.util.Constants;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MinePhysiotherapyActivityTest extends PlanEnv {

    /**
     * JUnit makes a fresh instance for each test, so this is null at each test's start and is
     * built by the first open.
     */
    private MainActivity main;

    /** 自我理疗 as the 理疗 tab opens it. */
    private MinePhysiotherapyActivity open() {
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears intents started earlier, so next() reads only the one this click starts.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.btMine).performClick();
        return Robolectric.buildActivity(MinePhysiotherapyActivity.class, next(MinePhysiotherapyActivity.class)).setup().get();
    }

    private static RecyclerView list(MinePhysiotherapyActivity a, Class<? extends Fragment> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (c.isInstance(f)) return f.getView().findViewById(R.id.rvview);
        // An AssertionError reports the missing tab as a test failure, not as an error in the
        // helper.
        throw new AssertionError(c.getSimpleName() + " not shown");
    }

    /** A tap on a plan looks its music up on a thread and checks the files 300 ms later: both get their time. */
    private static void tap(RecyclerView rv, int position) throws InterruptedException {
        row(rv, position).findViewById(R.id.rlItem).performClick();
        // One second of real sleep gives the lookup thread time. Then 300 ms of virtual time runs
        // the delayed file check.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void waitRows(String what, RecyclerView rv, int n) {
        waitFor(what, () -> ((BaseRecyclerAdapter<?>) rv.getAdapter()).getAdapterItemCount() == n); // rows, not the footer
    }

    /** The 收藏方案 tab's list. */
    private static RecyclerView favourites(MinePhysiotherapyActivity a) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(2).performClick();
        // The favourites fragment may not exist until its tab is selected, so it is waited for
        // before its list is read.
        waitFor("favourites", () -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CollectFragment));
        return list(a, CollectFragment.class);
    }

    @Test
    public void mentalPhysicalAndFavouritePlansListedAndKeptLocally() throws Exception {
        signIn();
        MinePhysiotherapyActivity a = open();
        RecyclerView mental = list(a, MentalityFragment.class), physical = list(a, PhysiologyFragment.class);
        waitRows("mental plans", mental, 3);
        waitRows("physical plans", physical, 3);
        // This is the server's order. The offline lists below are compared as sets, since the
        // stored order can differ.
        assertEquals(Arrays.asList("焦虑舒缓方案", "专注力提升方案", "情绪平衡方案"), names(mental));
        assertEquals(Arrays.asList("深度睡眠调理", "颈肩放松方案", "血压平稳方案"), names(physical));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals("收藏方案", ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(2).performClick();
        waitFor("favourites", () -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CollectFragment));
        RecyclerView fav = list(a, CollectFragment.class);
        waitRows("favourite plans", fav, 1);
        assertEquals(Arrays.asList("颈肩放松方案"), names(fav));

        save();
        // With no active network, the next open must fall back to the plans kept on the phone.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MinePhysiotherapyActivity offline = open();
        RecyclerView savedMental = list(offline, MentalityFragment.class), savedPhysical = list(offline, PhysiologyFragment.class);
        waitFor("saved plans", () -> names(savedMental).size() == 3 && names(savedPhysical).size() == 3);
        assertEquals(new HashSet<>(names(mental)), new HashSet<>(names(savedMental)));
        assertEquals(new HashSet<>(names(physical)), new HashSet<>(names(savedPhysical)));
    }

    @Test
    public void missingMusicIsDownloadedWithProgressThenThePlanOpens() throws Exception {
        signIn();
        MinePhysiotherapyActivity a = open();
        RecyclerView mental = list(a, MentalityFragment.class);
        waitRows("mental plans", mental, 3);
        save();

        // The plan's music is not on the phone yet, so the tap shows a prompt that asks to
        // download it.
        tap(mental, 0);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("理疗方案尚未下载\n是否下载方案", ((TextView) hint.findViewById(R.id.tvContent)).getText().toString());
        hint.findViewById(R.id.btnCancle).performClick();
        // Cancelling starts no download request and opens no plan.
        assertTrue(save().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(mental, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        List<String> shown = new ArrayList<>();
        ((TextView) progress.findViewById(R.id.tvDownProgress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int af) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) {}
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // Runs the first pending request, which drives the dialog's progress text up to 100 %.
        download(save().get(0));
        assertTrue(shown.toString(), shown.contains("正在下载 50%") && shown.contains("正在下载 100%"));
        assertFalse(progress.isShowing());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertEquals("true:0 104", treatment());
        for (String name : new String[]{"深海呼吸", "暖阳午后"}) {
            // Each file is written under Constants.sdPath as its music name plus ".mp3", and that
            // path is stored in the matching MusicBean row.
            String path = Constants.sdPath + name + ".mp3";
            assertTrue(path, new File(path).length() > 0);
            assertEquals(path, DataSupport.where("musicName = ?", name).findFirst(MusicBean.class).getPath());
        }

        Dialog before = ShadowDialog.getLatestDialog();
        tap(mental, 0);
        // The latest dialog is unchanged, so the second tap opened the plan without another
        // download prompt.
        assertEquals(before, ShadowDialog.getLatestDialog());
        // The second tap gives the same treatment() result as the tap that followed the download.
        assertEquals("true:0 104", treatment());
    }

    @Test
    public void plansWithAPartWithoutMusicAreListedAndOpenWithNothingToDownload() throws Exception {
        signIn();
        // Only each plan's first prescription loses its music, so the lists must still show all
        // three plans.
        for (JSONObject p : server.rows("plans")) // 焦虑舒缓方案, 深度睡眠调理 and the favourite 颈肩放松方案
            if (Arrays.asList(104, 101, 102).contains(p.getIntValue("id"))) p.getJSONArray("planPrescriptions").getJSONObject(0).put("musics", new JSONArray());
        MinePhysiotherapyActivity a = open();
        RecyclerView mental = list(a, MentalityFragment.class);
        waitRows("mental plans", mental, 3);
        waitRows("physical plans", list(a, PhysiologyFragment.class), 3);
        waitRows("favourite plans", favourites(a), 1);
        tap(mental, 0);
        // The tap opens the plan directly and shows no download prompt.
        assertEquals("true:0 104", treatment());
    }

    @Test
    public void favouritesShownWithoutALoginListNothing() throws Exception {
        // Built without signIn, so the favourites request has no login to send.
        MinePhysiotherapyActivity a = Robolectric.buildActivity(MinePhysiotherapyActivity.class).setup().get();
        assertTrue(names(favourites(a)).isEmpty());
    }

    /** A session's report and alarm kept on the phone, the report already in the cloud at url (null: nothing to send). */
    private static void kept(String start, String url) {
        ReportSuperBean r = new ReportSuperBean();
        r.setUserId("1");
        r.setPlanId("101");
        r.setStartTime(start);
        r.setUrlpath(url);
        // Kept as not uploaded under user 1 and plan 101. The report and the alarm share the start
        // time that sent() matches on.
        r.setUpload("false");
        r.save();
        AlarmLocalBean al = new AlarmLocalBean();
        al.setUserId("1");
        al.setPlanId("101");
        al.setStartTime(start);
        al.setAlarmName("早搏");
        al.setUpload("false");
        al.save();
    }

    private static boolean sent(String start) {
        // A session counts as sent only when exactly one report and one alarm with its start time
        // are marked uploaded.
        return DataSupport.where("startTime = ? and isUpload = ?", start, "true").count(ReportSuperBean.class) == 1
                && DataSupport.where("startTime = ? and isUpload = ?", start, "true").count(AlarmLocalBean.class) == 1;
    }

    @Test
    public void keptReportsAndAlarmsAllGoOutFromTheTabEachTimeItShows() throws Exception {
        signIn();
        // This session's report has no URL, so the first wait checks only the second report but
        // checks every alarm.
        kept("2024-04-01 22:00:00", null);
        kept("2024-04-02 22:00:00", server.url() + "qiniu/file/a.dat");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Advances one virtual second so work the activity scheduled on start runs before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("both alarms and the second report", () -> sent("2024-04-02 22:00:00")
                && DataSupport.where("isUpload = ?", "false").count(AlarmLocalBean.class) == 0);
        kept("2024-04-03 22:00:00", server.url() + "qiniu/file/b.dat");
        // The resume shows the tab again, so the session kept after the first upload goes out too.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the new ones", () -> sent("2024-04-03 22:00:00"));
    }
}
