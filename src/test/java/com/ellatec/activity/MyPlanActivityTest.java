/*
 * Checks that plans bought on the test server appear in MyPlanActivity, and that opening one, or
 * the professional therapy entry on the news tab, sets up the treatment. PlanEnv supplies buy,
 * next, names, row and treatment. The first test reaches the list through MainActivity's mine tab,
 * so the list opens from the intent the app itself starts.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ellatec.R;
import com.ellatec.bean.prescription.MusicBean;
import com.ellatec.fragment.MineFragment;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MyPlanActivityTest extends PlanEnv {

    @Test
    public void myPlansAndProfessionalTherapyOpenTheirPlans() throws Exception {
        signIn();
        buy("101", "107");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMy).performClick();
        waitFor("mine tab", () -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MineFragment && f.isVisible()));
        // Earlier started activities are cleared, so next picks up the one this click starts.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.rlMyFangAn).performClick();
        MyPlanActivity mine = Robolectric.buildActivity(MyPlanActivity.class, next(MyPlanActivity.class)).setup().get();
        RecyclerView rv = mine.findViewById(R.id.rvview);
        waitFor("my plans", () -> rv.getAdapter().getItemCount() == 2);
        // Two bought plans give two rows, in this order.
        assertEquals(Arrays.asList("王明医师失眠调理方案", "深度睡眠调理"), names(rv));
        row(rv, 1).findViewById(R.id.rlItem).performClick();
        assertEquals("true:1 107 101", treatment());

        // Waits until LitePal holds music 303 locally, so the opened plan's data is stored before
        // the news tab's entry is tried.
        waitFor("my plans kept", () -> DataSupport.where("musicId = ?", "303").count(MusicBean.class) > 0);
        main.findViewById(R.id.btnNews).performClick();
        main.findViewById(R.id.btMajor).performClick();
        assertEquals("false:0 107", treatment());
    }

    @Test
    public void aPlanWithAPartWithoutMusicIsListed() throws Exception {
        signIn();
        // Empties the music list of the second part of plan 101 on the server before it is bought.
        for (JSONObject p : server.rows("plans"))
            if (p.getIntValue("id") == 101) p.getJSONArray("planPrescriptions").getJSONObject(1).put("musics", new JSONArray());
        buy("101");
        MyPlanActivity mine = Robolectric.buildActivity(MyPlanActivity.class).setup().get();
        RecyclerView rv = mine.findViewById(R.id.rvview);
        waitFor("my plan", () -> rv.getAdapter().getItemCount() == 1);
        // The plan is still listed under its name even though one part has no music.
        assertEquals(Arrays.asList("深度睡眠调理"), names(rv));
    }
}
