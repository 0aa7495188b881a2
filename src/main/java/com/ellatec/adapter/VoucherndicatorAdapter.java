/*
 * Builds a ViewPager's coupon tabs, one fragment per title, and supplies each tab's title to the
 * viewpagerindicator library. Every fragment gets the same code, id and listener, and only its
 * position differs. The titles array fixes the tab count.
 */
package com.ellatec.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ellatec.fragment.CardVourcherFragment;
import com.ellatec.listener.TListener;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * One CardVourcherFragment per coupon tab; each gets its tab "position", the caller's "code" and
 * "id", and the listener.
 */
public class VoucherndicatorAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    private String[] TITLE;
    private int code;
    private double id;
    private TListener tListener;

    public VoucherndicatorAdapter(FragmentManager fm, String[] TITLE, int code, double id, TListener tListener) {
        super(fm);
        this.TITLE = TITLE;
        this.code = code;
        this.id = id;
        this.tListener = tListener;
    }

    @Override
    public Fragment getItem(int i) {
        CardVourcherFragment fragment = new CardVourcherFragment();
        Bundle args = new Bundle();
        args.putInt("position", i);
        args.putInt("code", code);
        args.putDouble("id", id);
        fragment.setArguments(args);
        fragment.settListener(tListener);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any position inside the array: with three titles, position 4 gives
        // TITLE[1]. An empty array would make it divide by zero.
        return TITLE[position % TITLE.length];
    }

    @Override
    public int getIconResId(int index) {
        // No tab has an icon resource; 0 is returned for every index.
        return 0;
    }

    @Override
    public int getCount() {
        return TITLE.length;
    }
}
