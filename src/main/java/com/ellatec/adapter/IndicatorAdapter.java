/*
 * Pages a caller-supplied list of fragments in a ViewPager, with titles and optional icons for a
 * page indicator. Each getItem call passes the page's title to its fragment under the "arg" key.
 * Pages leaving the pager are hidden rather than removed, and instantiateItem shows them again
 * when they return.
 */
package com.ellatec.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class IndicatorAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    private FragmentManager fm;
    private String[] TITLE;
    int[] DRAWABLE;
    private List<Fragment> fragmentLists;
    public IndicatorAdapter(FragmentManager fm, String[] TITLE,int[] DRAWABLE,List<Fragment> fragmentLists) {
        super(fm);
        this.fm = fm;
        this.TITLE = TITLE;
        this.DRAWABLE=DRAWABLE;
        this.fragmentLists=fragmentLists;

    }
    /**
     * Leaves DRAWABLE null, so getIconResId returns 0.
     */
    public IndicatorAdapter(FragmentManager fm, String[] TITLE,List<Fragment> fragmentLists) {
        super(fm);
        this.fm = fm;
        this.TITLE = TITLE;
        this.fragmentLists=fragmentLists;
    }
    @Override
    public Fragment getItem(int i) {
        Bundle args = new Bundle();
        // TITLE is indexed without wrapping here, so it needs at least as many entries as
        // fragmentLists.
        args.putString("arg",TITLE[i]);
        fragmentLists.get(i).setArguments(args);
        return fragmentLists.get(i);
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fm.beginTransaction().show(fragment).commit();

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = fragmentLists.get(position);
        fm.beginTransaction().hide(fragment).commit();

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLE[position % TITLE.length];
    }

    @Override
    public int getIconResId(int index) {
        return DRAWABLE!=null?DRAWABLE[index]:0;
    }

    @Override
    public int getCount() {
        // The page count follows the fragment list, not the title array.
        return fragmentLists.size();
    }
}
