/*
 * Checks MainActivity's four bottom tabs: each button's label, its selected state, and that only
 * its own fragment is visible after a click. It also checks that the first back press is consumed
 * and the second finishes the activity.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.Button;

import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.fragment.DoctorFragment;
import com.ellatec.fragment.MineFragment;
import com.ellatec.fragment.PhysiotherapyFragment;
import com.ellatec.fragment.ReportFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends Env {

    @Test
    public void startShowsFourTabsAndSwitchesThem() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // The three arrays are parallel. Index i pairs a button id with its label and the fragment
        // class that tab shows.
        int[] tabs = {R.id.btnNews, R.id.btnHot, R.id.btnFind, R.id.btnMy};
        String[] names = {"理疗", "报告", "医生", "我的"};
        Class<?>[] fragments = {PhysiotherapyFragment.class, ReportFragment.class, DoctorFragment.class, MineFragment.class};
        // Runs from the last tab to the first, so each click after the first leaves a tab that the
        // loop itself showed.
        for (int i = tabs.length - 1; i >= 0; i--) {
            Button tab = a.findViewById(tabs[i]);
            assertEquals(names[i], tab.getText().toString());
            tab.performClick();
            // Copied into an effectively final local so the lambdas below can capture it.
            Class<?> shown = fragments[i];
            waitFor(names[i], () -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> shown.isInstance(f) && f.isVisible()));
            assertTrue(tab.isSelected());
            for (Class<?> other : fragments) {
                // True only for the fragment just shown, so exactly one of the four is visible.
                assertEquals(other == shown, a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> other.isInstance(f) && f.isVisible()));
            }
        }
        // The first press returns true and leaves the activity open; only the second finishes it.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
