/*
 * Shows the user's coupons in four tabs by status (all, unused, used, expired) and returns the one
 * tapped to the caller. The adapter gets the caller's code and id extras plus this activity as the
 * tap listener, and tListener sends the chosen coupon back as the result.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bangqu.base.activity.BaseActivity;
import com.ellatec.R;
import com.ellatec.adapter.VoucherndicatorAdapter;
import com.ellatec.bean.CouponMineBean;
import com.ellatec.listener.TListener;
import com.viewpagerindicator.TabPageIndicator;

public class CardVoucherActivity extends BaseActivity implements TListener{
	private TabPageIndicator indicator;
	private VoucherndicatorAdapter indicatorAdapter;
	private ViewPager pager;
	private String[] TITLE = {"全部","未使用", "已使用","已过期"};

	private void assignViews() {
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
	}
	/**
	 * Result code for the caller, from the "code" extra; -1 if absent.
	 */
	int code = -1;
	double id = -1;
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activty_cardvoucher);
	}

	@Override
	public void initViews() {
		assignViews();
	}

	@Override
	public void initDatas() {
		setTitle("我的卡券");
	}

	@Override
	public void setDatas() {
		code = getIntent().getIntExtra("code", -1);
		id = getIntent().getDoubleExtra("id", -1);
		indicatorAdapter = new VoucherndicatorAdapter(
				getSupportFragmentManager(), TITLE,code,id,this);
		// ViewPager raises limits below 1 to its default of 1, so one page on each side stays
		// loaded.
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(indicatorAdapter);
		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void ResumeDatas() {
		
	}


	@Override
	public void tListener(int position, Object item) {

		// The item must be a CouponMineBean.CouponsBean or the cast fails; with no "code" extra
		// the result code is -1, the value of RESULT_OK.
		intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("couponsBean", (CouponMineBean.CouponsBean)item);
		intent.putExtras(bundle);
			setResult(code, intent);
			finish();		
	}


}
