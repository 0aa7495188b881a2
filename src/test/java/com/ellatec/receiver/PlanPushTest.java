package com.ellatec.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.ellatec.R;
import com.ellatec.activity.MainActivity;
import com.ellatec.activity.PlanEnv;
import com.ellatec.bean.prescription.MusicBean;
import com.ellatec.bean.prescription.PlanPrescription;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.service.DownloadService;
import com.ellatec.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlanPushTest extends PlanEnv {
    MainActivity main;

    /** Signed in, the main screen open with plan 107 synced. */
    @Before
    public void mainScreen() throws Exception {
        signIn();
        buy("107");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("my plans synced", () -> save().isEmpty() && DataSupport.where("planId = ?", "107").count(Prescription.class) > 0);
        shadowOf(app).clearNextStartedActivities();
    }

    /** The music folder outlives the test (Constants.sdPath is set once). */
    @After
    public void musicGone() {
        new File(Constants.sdPath + "竹林清风.mp3").delete();
    }

    /** The doctor's push of plan 108, fetched and saved; returns the music downloads the app starts for it. */
    List<Intent> push() {
        String payload = "{\"title\":\"新的理疗方案\",\"description\":\"王明医师为您开具了方案\",\"model\":\"plan\",\"modelVal\":\"108\"}";
        app.sendBroadcast(new Intent("com.igexin.sdk.action.com.ellatec").setPackage(app.getPackageName()).putExtra("action", 10001)
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)).putExtra("taskid", "t1").putExtra("messageid", "m1"));
        List<Intent> downloads = new ArrayList<>();
        waitFor("plan fetched", () -> {
            downloads.addAll(save());
            return DataSupport.where("planId = ?", "108").count(Prescription.class) > 0;
        });
        return downloads;
    }

    @Test
    public void pushedPlanIsFetchedSavedAndItsMusicDownloaded() throws Exception {
        List<Intent> downloads = push();
        assertEquals("王明医师头痛舒缓方案", DataSupport.where("planId = ?", "108").findFirst(Prescription.class).getName());

        main.findViewById(R.id.btMajor).performClick();
        assertEquals("正在下载方案，请稍后", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        download(downloads.get(0));
        assertEquals("购买方案下载完成", ShadowToast.getTextOfLatestToast());
        String path = Constants.sdPath + "竹林清风.mp3";
        assertTrue(new File(path).length() > 0);
        assertEquals(path, DataSupport.where("musicId = ?", "311").findFirst(MusicBean.class).getPath());
        main.findViewById(R.id.btMajor).performClick();
        assertEquals("false:0 107 108", treatment());
    }

    /** A pushed plan whose prescription has no music yet is saved, with nothing to download. */
    @Test
    public void pushedPlanWithoutMusicIsSaved() {
        server.rows("plans").stream().filter(p -> p.getIntValue("id") == 108).findFirst().get()
                .getJSONArray("planPrescriptions").getJSONObject(0).put("musics", new JSONArray());
        assertTrue(push().isEmpty());
        assertEquals("", DataSupport.where("planPrescriptionid = ?", "214").findFirst(PlanPrescription.class).getMusicIds());
    }

    /** The music is on the phone by the time its download runs (another screen fetched it): it counts as downloaded and the service stops. */
    @Test
    public void musicAlreadyOnThePhoneCountsAsDownloaded() throws Exception {
        Intent i = push().get(0);
        File f = new File(Constants.sdPath + "竹林清风.mp3");
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        ServiceController<DownloadService> s = Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
        assertEquals("购买方案下载完成", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(s.get()).isStoppedBySelf());
    }

    /** Started again with another screen's shorter list while on a later item of the first: the new list starts at its first item. */
    @Test
    public void aNewListStartsAtItsFirstItem() throws Exception {
        Intent i = push().get(0);
        MusicBean m = ((List<MusicBean>) i.getSerializableExtra("downList")).get(0), later = new MusicBean();
        later.setMusicName("山间溪流");
        later.setUrl(m.getUrl());
        File f = new File(Constants.sdPath + m.getMusicName() + ".mp3");
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        ArrayList<MusicBean> two = new ArrayList<>(Arrays.asList(m, later));
        ServiceController<DownloadService> s = Robolectric.buildService(DownloadService.class, new Intent(i).putExtra("downList", two)).create().startCommand(0, 1);
        s.withIntent(i).startCommand(0, 2);
        assertTrue(shadowOf(s.get()).isStoppedBySelf());
    }

    /** The music download cancelled from its notification: DownloadManager drops it and tells its watchers; the app goes on. */
    @Test
    public void cancelledMusicDownloadIsPassedOver() {
        Robolectric.buildService(DownloadService.class, push().get(0)).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        dm.remove(id);
        app.getContentResolver().notifyChange(ContentUris.withAppendedId(Uri.parse("content://downloads/my_downloads"), id), null);
        shadowOf(Looper.getMainLooper()).idle(); // DownloadObserver looks the download up
    }
}
