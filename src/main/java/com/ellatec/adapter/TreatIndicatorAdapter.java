/*
 * The page count follows the list size. getItem runs only for pages the FragmentManager does not
 * already hold, so a later change to mine or to the list reaches only pages built afterwards.
 */
package com.ellatec.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ellatec.bean.TreatBean;
import com.ellatec.fragment.TreatFragment;
import com.ellatec.listener.SecListener;

import java.util.List;

/**
 * One TreatFragment per prescription page; each gets "arg" (mine), its "treatBean" and the
 * SecListener.
 */
public class TreatIndicatorAdapter extends FragmentPagerAdapter {
    private boolean mine;
    private List<TreatBean> list;
    private SecListener secListener;

    public TreatIndicatorAdapter(FragmentManager fm, boolean mine, List<TreatBean> list, SecListener secListener) {
        super(fm);
        this.mine = mine;
        this.list = list;
        this.secListener = secListener;
    }

    @Override
    public Fragment getItem(int i) {
        TreatFragment fragment = new TreatFragment();
        Bundle args = new Bundle();
        // TreatFragment has to read these same keys, "arg" and "treatBean", for the values to
        // reach it.
        args.putBoolean("arg", mine);
        args.putSerializable("treatBean", list.get(i));
        fragment.setArguments(args);
        // The listener is handed over through a setter rather than in the Bundle.
        fragment.setSecListener(secListener);
        return fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
