/*
 * Checks what MainActivity fetches on start and on resume. It saves the doctor-level list in
 * shared preferences and stores the use counts for plan 107 and prescription 213 as a
 * UseRecordBean row. It also stores bought plans as Prescription, PlanPrescription and MusicBean
 * rows through LitePal. Other checks cover an expired token that signs the user out and a plan
 * whose prescription has no music. Each test calls signIn and buy before building the activity, so
 * the server already holds the user's plans when the sync runs.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ellatec.bean.DoctorLevel;
import com.ellatec.bean.prescription.MusicBean;
import com.ellatec.bean.prescription.PlanPrescription;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.bean.report.UseRecordBean;
import com.ellatec.util.Constants;
import com.ellatec.util.SharedUtils;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivitySyncTest extends PlanEnv {

    /**
     * The signed-in user's record for plan 107 and plan-prescription 213, or null until the sync
     * has written it.
     */
    private static UseRecordBean uses() {
        return DataSupport.where("userID = ? and planId = ? and PlanPrescriptionId =?", Constants.loginBean.getUser().getId(), "107", "213").findFirst(UseRecordBean.class);
    }

    @Test
    public void startAndResumeKeepLevelsUseCountsAndPlans() throws Exception {
        String token = signIn().getAccessToken().getAccessToken();
        buy("101", "107");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The "level" key stays empty until the levels response has been stored.
        waitFor("levels", () -> !SharedUtils.getString(app, "level").isEmpty());
        assertEquals("主任医师", JSON.parseObject(SharedUtils.getString(app, "level"), DoctorLevel.class).levels.get(0).content);
        waitFor("use counts", () -> uses() != null);
        assertEquals(5, uses().getSequence());
        assertEquals(3, uses().getTotal());
        // Plan 101's Prescription rows must exist as well as an empty save() list, so the plans
        // have been written, not only handed on.
        waitFor("plans sent to SaveService", () -> save().isEmpty() && DataSupport.where("planId = ?", "101").count(Prescription.class) > 0);
        Prescription temp = DataSupport.where("planId = ?", "107").findFirst(Prescription.class);
        assertEquals("临时方案", temp.getType());
        // The temporary plan keeps its prescription ids as a string, here the single id 213.
        assertEquals("213", temp.getPlanPrescriptionIds());
        assertEquals("AAF10A0B051E0101BB", DataSupport.where("planPrescriptionid = ?", "213").findFirst(PlanPrescription.class).getStr());
        assertEquals("夜空萤火", DataSupport.where("musicId = ?", "310").findFirst(MusicBean.class).getMusicName());

        // Records one more use on the server, so the resumed sync is expected to raise the
        // sequence from 5 to 6.
        call("user-plan/save", "accessToken", token, "userPlan.plan.id", "107", "userPlan.planPrescription.id", "213", "userPlan.sequence", "1");
        c.pause().resume();
        // A pause and resume re-runs the sync. Sequence 6 shows the new count arrived, and a
        // started service shows the plans were handed on again.
        waitFor("use count and plans after resume", () -> uses().getSequence() == 6 && shadowOf(app).peekNextStartedService() != null);
        save();

        // A token the server does not know makes the next sync's requests answer "-9".
        Constants.loginBean.getAccessToken().setAccessToken("expired");
        c.pause().resume();
        // plan/mine's "-9" signs out silently, user-plan/mine's says so; either may come first
        waitFor("signed out", () -> Constants.loginBean == null && "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A bought plan whose prescription has no music yet is kept like the others. */
    @Test
    public void planWithoutMusicIsKept() throws Exception {
        signIn();
        buy("107");
        // Empties the music list of plan 107's first prescription on the server before the
        // activity fetches it.
        server.rows("plans").stream().filter(p -> p.getIntValue("id") == 107).findFirst().get()
                .getJSONArray("planPrescriptions").getJSONObject(0).put("musics", new JSONArray());
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("plan saved", () -> save().isEmpty() && DataSupport.where("planId = ?", "107").count(Prescription.class) > 0);
        // The prescription is stored with an empty music-id string instead of being dropped.
        assertEquals("", DataSupport.where("planPrescriptionid = ?", "213").findFirst(PlanPrescription.class).getMusicIds());
    }
}
