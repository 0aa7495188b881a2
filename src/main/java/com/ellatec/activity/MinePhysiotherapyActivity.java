/*
 * Hosts three swipeable tabs for psychological care, physiological care and saved plans, with each
 * tab a fragment inside a ViewPager and a TabPageIndicator above it. TITLE, DRAWABLE and the
 * fragment list are matched by index in IndicatorAdapter, so all three must keep the same length
 * and order.
 */
package com.ellatec.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bangqu.base.activity.BaseActivity;
import com.ellatec.R;
import com.ellatec.adapter.IndicatorAdapter;
import com.ellatec.fragment.CollectFragment;
import com.ellatec.fragment.MentalityFragment;
import com.ellatec.fragment.PhysiologyFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MinePhysiotherapyActivity extends BaseActivity {
    private TabPageIndicator indicator;
    private ViewPager pager;
    private IndicatorAdapter indicatorAdapter;
    private List<Fragment> fragmentLists;
    private String[] TITLE = {"心理调理", "生理调理", "收藏方案"};
    private int[] DRAWABLE = {R.drawable.btn_xinli_selector, R.drawable.btn_shengli_selector, R.drawable.btn_shoucang_selector};
    @Override
    public void onClick(View view) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_minephysiothera);
    }

    @Override
    public void initViews() {
        indicator= (TabPageIndicator) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    public void initDatas() {
        fragmentLists =new ArrayList<>();
        fragmentLists.add(new MentalityFragment());
        fragmentLists.add(new PhysiologyFragment());
        fragmentLists.add(new CollectFragment());

        indicatorAdapter=new IndicatorAdapter(getSupportFragmentManager(),TITLE,DRAWABLE,fragmentLists);
        // ViewPager raises any limit below 1 to 1, so the neighbouring tabs are still kept alive.
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(indicatorAdapter);

        // Bound only after setAdapter, because the indicator builds its tabs from the pager's
        // adapter.
        indicator.setViewPager(pager);
    }

    @Override
    public void setDatas() {
        setTitle("自我理疗");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void ResumeDatas() {

    }

}
