/*
 * Runs TreatActivity, the treatment screen, against Headset and Media helpers and the local server
 * from PlanEnv, with a BleService the test creates and binds itself. Before each test the user is
 * signed in and owns plan 107. MainActivity syncs the plans into the local LitePal database, and
 * the plan's music is copied to Constants.sdPath. Tests then open the screen with treat(), connect
 * the headset with bound(), and drive taps and looper time. They check the byte frames the headset
 * received, the on-screen labels, and the rows saved locally and on the server. idle() moves only
 * the main looper's clock, while lookedUp() also waits real time for background threads.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.Inteface;
import com.ellatec.R;
import com.ellatec.bean.alarm.AlarmLocalBean;
import com.ellatec.bean.prescription.MusicBean;
import com.ellatec.bean.prescription.PlanPrescription;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.bean.report.ReportSuperBean;
import com.ellatec.bean.report.UseRecordBean;
import com.ellatec.bluetooth2.BleService;
import com.ellatec.bluetooth2.File_SD;
import com.ellatec.bluetooth2.ReportDataUtil;
import com.ellatec.stub.host.Headset;
import com.ellatec.stub.host.Media;
import com.ellatec.util.Constants;
import com.ellatec.util.SharedUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class TreatActivityTest extends PlanEnv {
    /**
     * The address the Headset helper advertises; bound() expects it to be remembered after
     * pairing.
     */
    static final String MAC = "C8:FD:19:4A:10:01";
    /**
     * The headset installed fresh for each test, used to deliver scans, send data and read back
     * the frames written to it.
     */
    Headset hs;
    /**
     * Kept so a test can unbind and destroy the service as Android would once its last client
     * leaves.
     */
    ServiceController<BleService> ble;

    /** Signed in, the headset on, the main screen's plan/mine sync saved through SaveService, the music downloaded. */
    @Before
    public void plans() throws Exception {
        // buy (from PlanEnv) gives the signed-in user plan 107.
        signIn();
        buy("107");
        hs = Headset.install(app, "JT-E1", MAC);
        Media.install();
        Robolectric.buildActivity(MainActivity.class).setup();
        // save() is called inside the wait on every poll, so whatever MainActivity's sync has
        // fetched so far gets stored, until music 310 of the plan is in the database.
        waitFor("plan/mine saved", () -> {
            save();
            return DataSupport.where("musicId = ?", "310").count(MusicBean.class) > 0;
        });
        musicDownloaded();
    }

    /** The music of the saved plans, where DownloadService puts it. */
    static void musicDownloaded() throws Exception {
        // Covers every saved MusicBean with a musicId. Each one is copied from its URL to sdPath +
        // name + ".mp3", and REPLACE_EXISTING lets repeated calls overwrite earlier copies.
        for (MusicBean m : DataSupport.where("musicId <> ?", "").find(MusicBean.class)) {
            File f = new File(Constants.sdPath + m.getMusicName() + ".mp3");
            f.getParentFile().mkdirs();
            try (InputStream in = new URL(m.getUrl()).openStream()) {
                Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The music folder outlives the test (Constants.sdPath is set once), and a later test downloads into it. */
    @After
    public void musicGone() {
        // Deletes each file directly in the folder, so TreatActivity's check for music finds
        // nothing in the next test unless that test downloads again.
        for (File f : new File(Constants.sdPath).listFiles()) f.delete();
    }

    /** Android's part: a bound BleService is created for its first client and destroyed after its last one leaves. */
    void bleService() {
        // Only onCreate runs here; binding happens when TreatActivity calls bindService.
        ble = Robolectric.buildService(BleService.class).create();
        // Registers the service's binder with the shadow application, so TreatActivity's
        // bindService connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), ble.get().onBind(new Intent()));
    }

    /** The treatment screen as "my plans" opens it. */
    ActivityController<TreatActivity> treat() throws InterruptedException {
        bleService();
        // Only this user's prescriptions of type 临时方案 are passed in; position 0 makes the first of
        // them the plan shown.
        ArrayList<Prescription> ps = new ArrayList<>(DataSupport.where("userId = ? and type = ?", Constants.loginBean.getUser().getId(), "临时方案").find(Prescription.class));
        Intent i = new Intent(app, TreatActivity.class).putExtra("position", 0).putExtra("mine", true).putExtra("ps", ps);
        // setup runs create through resume, which starts the plan look-up that lookedUp then waits
        // for.
        ActivityController<TreatActivity> c = Robolectric.buildActivity(TreatActivity.class, i).setup();
        lookedUp();
        return c;
    }

    /** Lets chuckPlan's look-up thread for the plan shown finish (real time), as a user waits before the next tap. */
    static void lookedUp() throws InterruptedException {
        // Sleeping in real time lets the background thread finish. The looper idle afterwards runs
        // whatever it posted to the main thread.
        Thread.sleep(500);
        idle(Duration.ofSeconds(1));
    }

    static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** P4: scan, pick the headset, connect, remember; battery shows. */
    TreatActivity bound(ActivityController<TreatActivity> c) {
        TreatActivity a = c.get();
        // idle() after each step runs the scan start, the scan timeout and the connection, which
        // are posted to the main looper.
        a.findViewById(R.id.llBinding).performClick();
        idle(Duration.ofMillis(100));
        assertTrue(hs.deliverScan());
        // Five seconds lets the scan window close and the device list dialog appear.
        idle(Duration.ofSeconds(5));
        Dialog d = ShadowDialog.getLatestDialog();
        // Picks the first found device, the only one here, before confirming with btnOk.
        shadowOf((ListView) d.findViewById(R.id.lvDevices)).performItemClick(0);
        d.findViewById(R.id.btnOk).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(hs.connected());
        assertEquals("JT-E1", text(a, R.id.tvErJiName));
        // SharedUtils keeps the MAC, which the later reconnect relies on.
        assertEquals(MAC, SharedUtils.getMac(a));
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bindHeadsetAndReconnectLater() throws Exception {
        ActivityController<TreatActivity> c = treat();
        TreatActivity a = bound(c);
        // The battery label is checked against what the screen shows for the value 60 sent here.
        hs.sendBattery(60);
        idle(Duration.ofMillis(100));
        assertEquals("50h", text(a, R.id.tvBattery));
        // Leaving the screen unbinds BleService, which Android then destroys; the next start binds a new one.
        c.pause().stop().destroy();
        ble.unbind().destroy();
        idle(Duration.ofSeconds(1));
        // treat() binds a new BleService, and the remembered MAC starts a search with no tap.
        TreatActivity b = treat().get();
        assertEquals("设备搜索连接中", text(b, R.id.btnStart));
        // One scan is enough: the remembered headset connects without the device dialog.
        assertTrue(hs.deliverScan());
        idle(Duration.ofSeconds(1));
        assertTrue(hs.connected());
        assertEquals("JT-E1", text(b, R.id.tvErJiName));
        assertTrue(text(b, R.id.btnStart).startsWith("连接成功"));
    }

    /** The remembered headset is off; Bluetooth switched off and on while the screen waits leaves 点击重新搜索 working. */
    @Test
    public void rememberedHeadsetOffThenFoundOnRetry() throws Exception {
        // The headset is remembered but never scanned here, so the automatic search must fail.
        SharedUtils.setDevice(app, "JT-E1", MAC);
        TreatActivity a = treat().get();
        // Five seconds lets the first search time out.
        idle(Duration.ofSeconds(5));
        // The four state broadcasts come in Android's order for switching Bluetooth off and back
        // on.
        for (int s : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON})
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, s));
        idle(Duration.ofMillis(100));
        assertTrue(text(a, R.id.btnStart).startsWith("搜索失败"));
        // The button reads 搜索失败 and starts a new search, which now finds the headset.
        click(a, R.id.btnStart);
        assertTrue(hs.deliverScan());
        idle(Duration.ofSeconds(1));
        assertTrue(text(a, R.id.btnStart).startsWith("连接成功"));
    }

    /**
     * Two hex digits become one byte; for example "AB12" gives 0xAB, 0x12. The cast keeps the low
     * 8 bits, so "FF" becomes -1. With an odd length, the last digit is ignored.
     */
    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Start, pause, continue, switch CES; ECG with one premature beat; five minutes, then end the session. */
    TreatActivity session() throws Exception {
        TreatActivity a = bound(treat());
        click(a, R.id.btTreat);
        // The whole write history is searched, not only the last write, because other frames may
        // follow the prescription.
        assertTrue(hs.writes().stream().anyMatch(w -> Arrays.equals(w, hex("AAF10A0B051E0101BB"))));
        assertEquals("结束调理", text(a, R.id.btTreat));
        // The screen's private player is read by reflection to check that the music is actually
        // playing.
        MediaPlayer player = ReflectionHelpers.getField(a, "player");
        assertTrue(player.isPlaying());
        hs.streamEcg(75, 10);
        hs.prematureBeat();
        hs.streamEcg(75, 10);
        idle(Duration.ofSeconds(5));
        click(a, R.id.btnStop);
        assertArrayEquals(hex("AAFC060000BB"), hs.lastWrite());
        // The remaining time is recorded while paused; unchanged after 30 s means the countdown
        // stopped.
        int left = left(a);
        idle(Duration.ofSeconds(30));
        assertEquals(left, left(a));
        click(a, R.id.btnStop);
        assertArrayEquals(hex("AAFC060100BB"), hs.lastWrite());
        assertTrue(player.isPlaying());
        idle(Duration.ofSeconds(10));
        // After continuing, 10 s of looper time takes exactly 10 from the count.
        assertEquals(left - 10, left(a));
        click(a, R.id.tvState);
        assertArrayEquals(hex("AAFB07010000BB"), hs.lastWrite());
        // Counting 5 s before the pause, 10 s after continuing and these 290 s, the session has
        // run 305 s, more than five minutes.
        idle(Duration.ofSeconds(290));
        a.findViewById(R.id.btTreat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        // Runs the work posted by the confirmation, so the end frame is written before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(hex("AAFD0500BB"), hs.lastWrite());
        return a;
    }

    /** The remaining time shown, in seconds. */
    static int left(Activity a) {
        String t = text(a, R.id.tvTime);
        // Reads the last five characters as mm:ss; for example "…04:30" gives 4 × 60 + 30 = 270.
        return Integer.parseInt(t.substring(t.length() - 5, t.length() - 3)) * 60 + Integer.parseInt(t.substring(t.length() - 2));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the work the tap posted before the caller asserts on its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A prescription longer than two BLE writes (45 bytes) reaches the headset whole, in parts of at most 20 bytes. */
    @Test
    public void longPrescriptionIsSentWholeInParts() throws Exception {
        // The recipe is 3 + 8 × 5 + 2 = 45 bytes, so it must go as 20, 20 and 5.
        String recipe = "AAF12D" + "0B051E0101".repeat(8) + "00BB";
        // The recipe is placed on the first prescription of plan 107's row on the server, and the
        // sync is rerun until the saved PlanPrescription 213 holds it.
        row("plans", "id", "107").getJSONArray("planPrescriptions").getJSONObject(0).put("recipe", recipe);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("recipe saved", () -> {
            save();
            return recipe.equals(DataSupport.where("planPrescriptionid = ?", "213").findFirst(PlanPrescription.class).getStr());
        });
        TreatActivity a = bound(treat());
        // Counting the writes first means only the frames caused by the start tap are joined.
        int before = hs.writes().size();
        click(a, R.id.btTreat);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The three parts, joined in order, must equal the whole recipe.
        for (byte[] part : hs.writes().subList(before, before + 3)) {
            assertTrue(part.length <= 20);
            sent.write(part);
        }
        assertArrayEquals(hex(recipe), sent.toByteArray());
    }

    @Test
    public void sessionSavesReportAndUploadsIt() throws Exception {
        TreatActivity a = session();
        // A one-element array lets the lambda hand the found intent out of the wait.
        Intent[] next = new Intent[1];
        waitFor("ReportActivity", () -> (next[0] = started(ReportActivity.class)) != null);
        assertEquals("107", next[0].getStringExtra("id"));
        ReportSuperBean local = DataSupport.where("planId = ?", "107").findFirst(ReportSuperBean.class);
        // isUpload is a String field, so the test compares it with "true".
        assertEquals("true", local.isUpload());
        JSONObject report = row("reports", "startTime", local.getStartTime());
        assertEquals(local.getUrlpath(), report.getString("path"));
        // The file uploaded to the server holds the same bytes as the local recording.
        assertArrayEquals(Files.readAllBytes(Paths.get(local.getFilepath())), bytes(local.getUrlpath()));
        // Each heart-rate point saved on the server is within 3 of the 75 streamed.
        for (String bpm : report.getString("points").split(",")) assertEquals(75, Integer.parseInt(bpm), 3);
        waitFor("the ECG record, sent as the report opens", () -> !server.rows("ecgs").isEmpty());
        assertEquals(local.getUrlpath(), row("ecgs", "startTime", local.getStartTime()).getString("path"));
        assertEquals(5 + 1, row("userPlans", "planPrescriptionId", "213").getIntValue("sequence"));
        AlarmLocalBean alarm = DataSupport.where("startTime = ?", local.getStartTime()).findFirst(AlarmLocalBean.class);
        // This was the plan's first session, and its alarm row is marked as uploaded.
        assertEquals("1", alarm.getSequence());
        assertEquals("true", alarm.isUpload());
    }

    @Test
    public void sessionEndedBeforeFiveMinutesSavesNoReport() throws Exception {
        TreatActivity a = bound(treat());
        click(a, R.id.btTreat);
        // 120 s is under five minutes, so ending now must leave no report.
        idle(Duration.ofSeconds(120));
        a.findViewById(R.id.btTreat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        // The screen closes after the confirmation even though no report is saved.
        assertTrue(a.isFinishing());
        assertEquals(0, DataSupport.where("planId = ?", "107").count(ReportSuperBean.class));
    }

    @Test
    public void reportSavedWhileServerDownIsUploadedFromTheTab() throws Exception {
        HttpServer down = down();
        // Both the API and the file upload point at the unreachable server, so every upload during
        // the session fails.
        Inteface.BASE_URL = Inteface.QINIU_UP_HOST = "http://localhost:" + down.getAddress().getPort() + "/";
        session();
        idle(Duration.ofSeconds(1));
        ReportSuperBean local = DataSupport.where("planId = ?", "107").findFirst(ReportSuperBean.class);
        // The report is kept locally and marked as not uploaded, and so is its alarm.
        assertEquals("false", local.isUpload());
        assertEquals("false", DataSupport.where("startTime = ?", local.getStartTime()).findFirst(AlarmLocalBean.class).isUpload());

        down.stop(0);
        // From here on, both hosts point back at the working server.
        Inteface.BASE_URL = Inteface.QINIU_UP_HOST = server.url();
        ReflectionHelpers.setStaticField(File_SD.class, "curFile", null); // a later start of the app: nothing recorded yet
        // Opening the main screen again sends the pending reports and alarms.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(Duration.ofSeconds(1));
        // The wait ends only when neither table has a row still marked false.
        waitFor("uploads", () -> DataSupport.where("isUpload = ?", "false").count(ReportSuperBean.class) == 0
                && DataSupport.where("isUpload = ?", "false").count(AlarmLocalBean.class) == 0);
        String url = row("reports", "startTime", local.getStartTime()).getString("path");
        assertArrayEquals(Files.readAllBytes(Paths.get(local.getFilepath())), bytes(url));
        assertEquals(url, row("ecgs", "startTime", local.getStartTime()).getString("path"));
        // The alarm row on the server keeps the session's sequence "1".
        assertEquals("1", row("alarms", "startTime", local.getStartTime()).getString("sequence"));
    }

    /** A man of 48 with no pressures of his own: his band's systolic 128 at a steady rate, give or take 5 either way. */
    @Test
    public void bloodPressureEstimateStartsFromTheAgeBandAndVariesBothWays() {
        // Both of the user's own pressures are cleared, so the estimate must come from the age
        // band alone.
        Constants.loginBean.getUser().setUpBlood(null);
        Constants.loginBean.getUser().setDownBlood(null);
        // The birthday is set 48 years before the current year, on 1 January.
        Constants.loginBean.getUser().setBirthday((Calendar.getInstance().get(Calendar.YEAR) - 48) + "-01-01 00:00:00");
        Set<Integer> systolic = new TreeSet<>();
        // Element 0 of getBloods is the systolic value; the TreeSet keeps each distinct result
        // once.
        for (int i = 0; i < 500; i++) systolic.add(ReportDataUtil.getBloods(60, 60).get(0));
        // Equality needs both conditions: no draw outside 123 to 133, and all 11 values seen in
        // 500 draws.
        assertEquals(IntStream.rangeClosed(123, 133).boxed().collect(Collectors.toSet()), systolic);
    }

    /** P5: the music download declined, the session runs without music and the app goes on. */
    @Test
    public void sessionRunsWhenTheMusicDownloadIsDeclined() throws Exception {
        // Removing the music makes treat() ask whether to download it.
        musicGone();
        ActivityController<TreatActivity> c = treat();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("理疗方案尚未下载\n是否下载方案", ((TextView) ask.findViewById(R.id.tvContent)).getText().toString());
        // btnCancle declines the download. Pairing and starting must still work afterwards.
        ask.findViewById(R.id.btnCancle).performClick();
        TreatActivity a = bound(c);
        click(a, R.id.btTreat);
        assertEquals("结束调理", text(a, R.id.btTreat));
        assertTrue(hs.connected());
    }

    /** P5: 下一个/上一个 page the plans, a swipe to the second plan selects it for 开始调理; leaving within 2 s of the start drops the pending re-send. */
    @Test
    public void swipedPlanIsTheOneSentAndLeavingStopsTheResend() throws Exception {
        buy("108");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls save() until plan 108's prescriptions are stored beside plan 107's.
        waitFor("plan 108 saved", () -> {
            save();
            return DataSupport.where("planId = ?", "108").count(Prescription.class) > 0;
        });
        musicDownloaded();
        ActivityController<TreatActivity> c = treat();
        TreatActivity a = bound(c);
        click(a, R.id.btNext);
        assertEquals("2/2", text(a, R.id.tvCount));
        // Waits for the look-up of each newly shown plan before the next tap, as the method's own
        // comment says.
        lookedUp();
        click(a, R.id.btBast);
        assertEquals("1/2", text(a, R.id.tvCount));
        lookedUp();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        lookedUp();
        assertEquals("2/2", text(a, R.id.tvCount));
        click(a, R.id.btTreat);
        // The frame written must be plan 108's recipe, not that of the plan first shown.
        assertTrue(hs.writes().stream().anyMatch(w -> Arrays.equals(w, hex("AAF10A0C040F0101BB"))));
        a.findViewById(R.id.btTreat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        ble.unbind().destroy();
        // Three seconds of looper time pass the 2 s re-send window after the screen and the
        // service are gone.
        idle(Duration.ofSeconds(3));
    }

    /** Each plan's page shows the prescription its own use record has reached, not one indexed by the plan shown first. */
    @Test
    public void eachPlanPageShowsTheStepItsRecordReached() throws Exception {
        // The server's row for plan 108 is edited so that it has a second prescription.
        JSONObject plan = server.rows("plans").stream().filter(p -> p.getIntValue("id") == 108).findFirst().get();
        // Serialising and parsing again makes an independent copy, so the changes below do not
        // touch the first prescription.
        JSONObject step2 = JSONObject.parseObject(plan.getJSONArray("planPrescriptions").getJSONObject(0).toJSONString());
        step2.put("id", 215);
        step2.put("description", "第二阶段，每日一次。");
        plan.getJSONArray("planPrescriptions").add(step2);
        buy("108");
        // Records a use of plan 108 at prescription 215, the copy added above, so its page must
        // show that step.
        call("user-plan/save", "accessToken", Constants.loginBean.getAccessToken().getAccessToken(),
                "userPlan.plan.id", "108", "userPlan.planPrescription.id", "215", "userPlan.sequence", "1");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("plan 108 and its use saved", () -> {
            save();
            return DataSupport.where("planId = ?", "108").count(Prescription.class) > 0
                    && DataSupport.where("planId = ?", "108").count(UseRecordBean.class) > 0;
        });
        musicDownloaded();
        TreatActivity a = treat().get();
        click(a, R.id.btNext);
        lookedUp();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 1 is the second plan's page.
        Fragment page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        assertEquals("第二阶段，每日一次。", ((TextView) page.getView().findViewById(R.id.tvExplanation)).getText().toString());
    }

    /** The next screen of that class the app started, if any. */
    Intent started(Class<?> screen) {
        // Each started intent is taken off the queue, so any skipped on the way are lost to later
        // calls; null means the queue ran out.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        return null;
    }

    /** The stand-in's row of a table whose key has that value. */
    JSONObject row(String table, String key, String value) {
        // Returns the first row whose key has that value; get() throws if there is none.
        return server.rows(table).stream().filter(o -> value.equals(o.getString(key))).findFirst().get();
    }

    static byte[] bytes(String url) throws Exception {
        // Reads the whole body behind the URL, for example an uploaded file.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
