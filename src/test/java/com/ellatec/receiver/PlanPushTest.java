package com.ellatec.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellatec.R;
import com.ellatec.activity.MainActivity;
import com.ellatec.activity.PlanEnv;
import com.ellatec.bean.prescription.MusicBean;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.util.Constants;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PlanPushTest extends PlanEnv {

    @Test
    public void pushedPlanIsFetchedSavedAndItsMusicDownloaded() throws Exception {
        signIn();
        buy("107");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("my plans synced", () -> save().isEmpty() && DataSupport.where("planId = ?", "107").count(Prescription.class) > 0);
        shadowOf(app).clearNextStartedActivities();

        String payload = "{\"title\":\"新的理疗方案\",\"description\":\"王明医师为您开具了方案\",\"model\":\"plan\",\"modelVal\":\"108\"}";
        app.sendBroadcast(new Intent("com.igexin.sdk.action.com.ellatec").setPackage(app.getPackageName()).putExtra("action", 10001)
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)).putExtra("taskid", "t1").putExtra("messageid", "m1"));
        List<Intent> downloads = new ArrayList<>();
        waitFor("plan fetched", () -> downloads.addAll(save()));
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
}
