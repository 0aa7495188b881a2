/*
 * Supplies a three-page ViewPager with fragments, titles and tab icons for a page indicator.
 * getItem creates each page's fragment on first request and keeps it in a field, so later requests
 * for that page get the same instance. instantiateItem then commits a show on whatever fragment
 * the pager attaches.
 */
package com.ellatec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bangqu.base.fragment.BaseFragment;
import com.ellatec.fragment.CollectFragment;
import com.ellatec.fragment.MentalityFragment;
import com.ellatec.fragment.PhysiologyFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class ConditioningIndicatorAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    private FragmentManager fm;
    private String[] TITLE;
    int[] DRAWABLE;

    MentalityFragment mentalityFragment;
    PhysiologyFragment physiologyFragment;
    CollectFragment collectFragment;

    public ConditioningIndicatorAdapter(FragmentManager fm, String[] TITLE,int[] DRAWABLE) {
        super(fm);
        this.fm = fm;
        this.TITLE = TITLE;
        this.DRAWABLE=DRAWABLE;
    }

    @Override
    public Fragment getItem(int i) {
        BaseFragment baseHealthFragment = null;
        // Pages 0 to 2 map to one fragment each. Any other index falls back to the mentality field
        // as it currently stands.
        if (i == 0) {
            if (mentalityFragment == null) {
                mentalityFragment = new MentalityFragment();
            }
            baseHealthFragment = mentalityFragment;
        } else if (i == 1) {
            if (physiologyFragment == null) {
                physiologyFragment = new PhysiologyFragment();
            }
            baseHealthFragment = physiologyFragment;
        } else if (i == 2) {
            if (collectFragment == null) {
                collectFragment = new CollectFragment();
            }
            baseHealthFragment = collectFragment;
        } else {
            baseHealthFragment = mentalityFragment;
        }

        return baseHealthFragment;
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Committing a show makes the fragment visible even if it was hidden earlier.
        fm.beginTransaction().show(fragment).commit();

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps the index, so with two titles page 2 shows TITLE[0].
        return TITLE[position % TITLE.length];
    }

    @Override
    public int getIconResId(int index) {
        // A null icon array gives 0 for every index. Otherwise the array is read directly, so it
        // needs an entry for each page.
        return DRAWABLE!=null?DRAWABLE[index]:0;
    }

    @Override
    public int getCount() {
        // Fixed at three to match the branches in getItem, whatever the lengths of the title and
        // icon arrays.
        return 3;
    }
}
