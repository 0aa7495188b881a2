/*
 * Supplies a three-page ViewPager with the personal information, custom and medical history
 * fragments and their titles. getItem creates each fragment on first request and keeps it in a
 * field. On every request it passes the constructor's InfoListener to that fragment, so all three
 * pages report to the same listener. instantiateItem then commits a show on the fragment the pager
 * attaches.
 */
package com.ellatec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bangqu.base.fragment.BaseFragment;
import com.ellatec.fragment.MedicalHistoryFragment;
import com.ellatec.fragment.MyCustomFragment;
import com.ellatec.fragment.MyInformationFragment;
import com.ellatec.listener.InfoListener;
import com.viewpagerindicator.IconPagerAdapter;

public class InfoIndicatorAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    private FragmentManager fm;
    String[] TITLE;

    MyInformationFragment myInformationFragment;
    MyCustomFragment myCustomFragment;
    MedicalHistoryFragment medicalHistoryFragment;
    InfoListener infoListener;

    public InfoIndicatorAdapter(FragmentManager fm, InfoListener infoListener,String[] TITLE) {
        super(fm);
        this.fm = fm;
        this.infoListener = infoListener;
        this.TITLE = TITLE;
    }

    @Override
    public Fragment getItem(int i) {
        BaseFragment baseHealthFragment = null;
        // Indexes above 2 fall back to the information fragment field as it currently stands.
        if (i == 0) {
            if (myInformationFragment == null) {
                myInformationFragment = new MyInformationFragment();
            }
            // A null listener is skipped, leaving any listener set earlier on the fragment.
            if (infoListener != null) {
                myInformationFragment.setInfoListener(infoListener);
            }
            baseHealthFragment = myInformationFragment;
        } else if (i == 1) {
            if (myCustomFragment == null) {
                myCustomFragment = new MyCustomFragment();
            }
            if (infoListener != null) {
                myCustomFragment.setInfoListener(infoListener);
            }
            baseHealthFragment = myCustomFragment;
        } else if (i == 2) {
            if (medicalHistoryFragment == null) {
                medicalHistoryFragment = new MedicalHistoryFragment();
            }
            if (infoListener != null) {
                medicalHistoryFragment.setInfoListener(infoListener);
            }
            baseHealthFragment = medicalHistoryFragment;
        } else {
            baseHealthFragment = myInformationFragment;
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
        // The modulo wraps the index, so three titles cover any position.
        return TITLE[position % TITLE.length];
    }

    @Override
    public int getIconResId(int index) {
        // This adapter has no tab icons.
        return 0;
    }

    @Override
    public int getCount() {
        // Fixed at three to match the branches in getItem.
        return 3;
    }
}
