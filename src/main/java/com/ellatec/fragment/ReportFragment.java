/*
 * Hosts the report tab: a ViewPager holding a physiotherapy report page and a self-test report
 * page, joined to a tab indicator, plus the message icon in the title bar. refresh asks for unread
 * notifications after a one-second delay; the reply goes through Receive to a Handler that shows
 * or hides the message badge. A reply with status "-9" also clears the stored login. No lifecycle
 * method of this class calls refresh itself, and ResumeDatas and setListener do nothing.
 */
package com.ellatec.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.fragment.BaseFragment;
import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.activity.LoginActivity;
import com.ellatec.activity.MessageActivity;
import com.ellatec.adapter.IndicatorAdapter;
import com.ellatec.bean.NotificationMineBean;
import com.ellatec.util.Constants;
import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告
 */
public class ReportFragment extends BaseFragment {

	private TabPageIndicator indicator;
	private ViewPager pager;
	private IndicatorAdapter indicatorAdapter;

	private List<Fragment> fragmentLists;

	private Handler handler;
	private Message msg;
	NotificationMineBean notificationMineBean;
	
	/**
	 * TITLE and DRAWABLE are parallel to fragmentLists, so index 0 of each belongs to the
	 * physiotherapy page and index 1 to the self-test page.
	 */
	private String[] TITLE = new String[] { "理疗报告", "自测报告" };
	private int[] DRAWABLE = new int[] { R.drawable.btn_xinli_selector, R.drawable.btn_shengli_selector };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flRight:
			if (Constants.loginBean == null) {
				ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_login));
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("needback", true);
				Jump(intent);
			} else {
				Jump(MessageActivity.class);
			}
			break;
		}
	}

	@Override
	public void setContentView() {
		layout_2 = R.layout.fragment_report;
		initHandler();
	}

	@Override
	public void initViews() {
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		pager = (ViewPager) view.findViewById(R.id.pager);
	}

	@Override
	public void initDatas() {
		
		fragmentLists = new ArrayList<Fragment>();
		fragmentLists.add(new PhysiotheraReportFragment());
		fragmentLists.add(new MineReportFragment());
		// Built on this fragment's child manager, so the pages live and die with its view.
		indicatorAdapter = new IndicatorAdapter(getChildFragmentManager(), TITLE, DRAWABLE,
				fragmentLists);
		// ViewPager treats a limit below 1 as 1, so the neighbouring page is still kept alive.
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(indicatorAdapter);
		indicator.setViewPager(pager);
		// Every callback is empty, so changing pages triggers nothing beyond the indicator's own
		// tab switching.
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
	public void setDatas() {
		setTitle("报告");
		setRighResource(R.drawable.btn_msg_selector);
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void ResumeDatas() {
		
	}

	@Override
	public void Receive(String requestname, String response) {
		msg = new Message();
		msg.obj = response;
		// Any other request name leaves what at 0, which the handler ignores.
		if (requestname.equals("notification-remind/mine")) {
			msg.what = 1;
		}
		handler.sendMessage(msg);

	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					notificationMineBean = JSONObject.parseObject(msg.obj.toString(), NotificationMineBean.class);
					if (notificationMineBean != null && notificationMineBean.getStatus().equals("1")) {
						if(notificationMineBean.getNotificationremind().getFriendCount()>0)
						{
							setMsgShow(true);
						}else{
							setMsgShow(false);
						}
					}else if(notificationMineBean != null && notificationMineBean.getStatus().equals("-9"))
					{
						Constants.loginBean=null;
						setMsgShow(false);
					}else{
						setMsgShow(false);
					}
					break;
				}
			}

		};
	}
	
	public void refresh() {
		if (Constants.loginBean != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					params = new RequestParams();
					params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
					params.put("query.state", 0);
					pullpost("notification-remind/mine", params);
				}
			}, 1000);
		}
	}
}
