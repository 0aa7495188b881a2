/*
 * Tests the doctor-finding screen against the backend server. The test signs in and seeds the
 * shared preferences and Constants with what earlier screens store. It then waits on the list for
 * each doctor/search reply and checks paging, the sort and screen drop-downs, the search box and
 * opening a doctor. rows() and first() both read the field rv, so rv must be set before shows() is
 * first called.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.bean.DoctorSearchBean;
import com.ellatec.bean.InfoJobBean;
import com.ellatec.util.Constants;
import com.ellatec.util.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class AddDoctorActivityTest extends Env {
    private RecyclerView rv;

    /**
     * Counts adapter items without the load-more footer. Unlike Env.rows, it does not check for a
     * missing adapter, so it assumes the list already has one.
     */
    private int rows() {
        return ((BaseRecyclerAdapter<?>) rv.getAdapter()).getAdapterItemCount();
    }

    /**
     * getChildAt indexes laid-out children, not adapter positions, so the list is scrolled to the
     * top and idled first; that makes child 0 the row at position 0.
     */
    private String first(int id) {
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) rv.getChildAt(0).findViewById(id)).getText().toString();
    }

    /** Picks an entry of the drop-down list the view opens. */
    private void pick(View opener, int position) {
        opener.performClick();
        // The options are read from the popup Robolectric recorded last, so each pick must open
        // its own drop-down before reading it.
        ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Builds the entry's view from the list's own adapter and clicks it, with the id equal to
        // the position, so the list's item-click listener runs as on a tap.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** Waits for a reply of doctor/search that leaves n rows whose first is name. */
    private void shows(int n, String name) {
        // Checking the count alone could pass on a stale reply (10 rows both before and after a
        // re-sort); the first name shows that the new reply was applied.
        waitFor(n + " doctors, " + name + " first", () -> rows() == n && first(R.id.tvDoctorName).equals(name));
    }

    @Test
    public void findsSortsFiltersAndPagesDoctors() throws Exception {
        signIn();
        // what the first screens leave: the level table, the skills of info/job, the phone's position (in Beijing)
        Context c = RuntimeEnvironment.getApplication();
        SharedUtils.setString(c, "level", call("info/level"));
        SharedUtils.setCityLngLat(c, "北京市", "东城区", "116.417", "39.9124");
        Constants.infoJobBean = JSON.parseObject(call("info/job"), InfoJobBean.class);
        // setup() creates the screen, and it loads the first page with no further action, so all
        // seeding has to happen before this line.
        AddDoctorActivity a = Robolectric.buildActivity(AddDoctorActivity.class).setup().get();
        rv = a.findViewById(R.id.rvview);
        shows(10, "周杰");
        assertEquals("主任医师", first(R.id.tvDoctorType));
        assertEquals("东方第一人民医院", first(R.id.tvHospital));
        assertEquals("中医科", first(R.id.tvHospitalRoom));
        assertEquals("1066.2km", first(R.id.tvDistance));
        // Scrolling far past the end brings the footer into view; idling a second lets the posted
        // load run, and 12 rows means 10 from the first page plus 2 from the next.
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("second page", () -> rows() == 12);
        // a sort after paging starts again from the first page
        pick(a.findViewById(R.id.rlSort), 1);
        // 10 rows again rather than 12 is what shows that paging started over.
        shows(10, "张伟");
        assertEquals("0.0km", first(R.id.tvDistance));
        pick(a.findViewById(R.id.rlSort), 3);
        shows(10, "王明");
        pick(a.findViewById(R.id.rlSort), 2);
        shows(10, "周杰");
        pick(a.findViewById(R.id.rlScreen), 3);
        shows(2, "周杰");
        assertEquals("刘芳", ((TextView) rv.getChildAt(1).findViewById(R.id.tvDoctorName)).getText().toString());
        ((EditText) a.findViewById(R.id.etSeach)).setText("刘");
        shows(1, "刘芳");
        ((EditText) a.findViewById(R.id.etSeach)).setText("");
        shows(2, "周杰");
        // Screen entry 0 gives 3 rows and a different first doctor than the unfiltered sort did.
        pick(a.findViewById(R.id.rlScreen), 0);
        shows(3, "王明");
        // The first row's background opens the details screen, passing from=add and that row's
        // bean, whose id is 11.
        rv.getChildAt(0).findViewById(R.id.rlBg).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DoctorDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add", next.getStringExtra("from"));
        assertEquals("11", ((DoctorSearchBean.DoctorsBean) next.getSerializableExtra("doctorsBean")).getId());
    }
}
