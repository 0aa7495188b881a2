/*
 * Checks the coupon wallet screen against the signed-in user's coupons. Each of the four tabs is
 * opened by tapping its indicator, and the list in the CardVourcherFragment whose "position"
 * argument matches is read once its reply arrives. A second test points the base URL at a port
 * where nothing listens and checks the error toast and the hidden list.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bangqu.base.Inteface;
import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.fragment.CardVourcherFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CardVoucherActivityTest extends Env {

    @Test
    public void myCouponsShowInFourTabs() throws Exception {
        signIn();
        CardVoucherActivity a = Robolectric.buildActivity(CardVoucherActivity.class).setup().get();
        // The tab views sit in order inside the indicator's first child.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0);
        ViewPager pager = a.findViewById(R.id.pager);
        String[] names = {"全部", "未使用", "已使用", "已过期"};
        int[] counts = {5, 3, 1, 1};
        String[] heads = {"总共5张", "可用券3张", "总共1张", "总共1张"};
        String[] amounts = {"¥30", "¥30", "¥10", "¥15"};
        // Tabs are walked from last to first, so the first tap goes to the fourth tab.
        for (int i = 3; i >= 0; i--) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            final int tab = i;
            // Each fragment is matched by its position argument, not by its index in the manager's
            // list.
            Fragment f = a.getSupportFragmentManager().getFragments().stream()
                    .filter(x -> x instanceof CardVourcherFragment && x.getArguments().getInt("position") == tab).findFirst().get();
            RecyclerView rv = f.getView().findViewById(R.id.rvview);
            // Child 0 is a header that holds tvCount, so the coupons start at child 1 and more
            // than one child must be laid out.
            waitFor(names[i], () -> ((BaseRecyclerAdapter<?>) rv.getAdapter()).getAdapterItemCount() == counts[tab] && rv.getChildCount() > 1);
            assertEquals(heads[i], ((TextView) rv.getChildAt(0).findViewById(R.id.tvCount)).getText().toString());
            View first = rv.getChildAt(1);
            assertEquals(amounts[i], ((TextView) first.findViewById(R.id.tvAmount)).getText().toString());
            if (i == 3) assertEquals("有效期到 2024-01-31", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
            // a plain listing picks nothing
            first.findViewById(R.id.rlBg).performClick();
        }
        // After a tap on the first coupon of each tab, the screen stays open and has started
        // nothing.
        assertEquals(false, a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The list of the first tab, 全部. */
    private static RecyclerView all(CardVoucherActivity a) {
        // Idles first so the pager has attached its fragments before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof CardVourcherFragment && x.getArguments().getInt("position") == 0).findFirst().get().getView().findViewById(R.id.rvview);
    }

    @Test
    public void noReplyShowsAnEmptyList() throws Exception {
        signIn();
        Inteface.BASE_URL = "http://localhost:1/"; // nothing answers there
        CardVoucherActivity a = Robolectric.buildActivity(CardVoucherActivity.class).setup().get();
        RecyclerView rv = all(a);
        // A failed request leaves the list GONE.
        waitFor("the empty list", () -> rv.getVisibility() == View.GONE);
        assertEquals("请检查你的网络状况", ShadowToast.getTextOfLatestToast());
    }
}
