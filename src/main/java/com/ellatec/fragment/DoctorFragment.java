/*
 * Shows the logged-in user's doctors in a pull-to-refresh list that loads page by page. getDoctor
 * posts a "patient/mine" request with the page index in begin. Receive wraps each response in a
 * Message for handler. handleMessage parses it into PatientMine, resets or appends the shared
 * list, toggles load-more and the empty view, and redraws the adapter. Taps on a row open the
 * doctor's details; the add button and the right title text open login or AddDoctorActivity.
 */
package com.ellatec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.bangqu.base.fragment.BaseFragment;
import com.bangqu.utils.ToastUtil;
import com.bangqu.view.FooterView;
import com.bangqu.view.HeaderLoadingView;
import com.ellatec.R;
import com.ellatec.activity.AddDoctorActivity;
import com.ellatec.activity.DoctorDetailsActivity;
import com.ellatec.activity.LoginActivity;
import com.ellatec.adapter.DoctorAdapter;
import com.ellatec.bean.PatientMine;
import com.ellatec.dialog.HintDialog;
import com.ellatec.listener.ConfirmListener;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.util.Constants;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class DoctorFragment extends BaseFragment implements OnRecyclerViewItemClickListener,ConfirmListener{

	private XRefreshView xrview;
	private RecyclerView rvview;
	DoctorAdapter doctorAdapter ;
	List<PatientMine.PatientsBean> list=new ArrayList<PatientMine.PatientsBean>();
	/**
	 * Page index sent as query.begin; page 1 means a fresh load, which clears list when its
	 * response arrives.
	 */
	int begin=1;
	private Handler handler;
	private Message msg;
	private RelativeLayout rlDoctorEmpty;
	private ImageView iv;
	private TextView tv;
	private View line1;
	private Button btAdd;
	private void assignViews(View v) {
		rlDoctorEmpty= (RelativeLayout)v. findViewById(R.id.rlDoctorEmpty);
		iv= (ImageView)v. findViewById(R.id.iv);
		tv = (TextView)v. findViewById(R.id.tv);
		line1 = v. findViewById(R.id.line1);
		btAdd= (Button)v. findViewById(R.id.btAdd);
	}
	@Override
	public void setContentView() {
		layout_2=R.layout.fragment_doctor;
		// The handler is built here so that Receive always has one to post responses to.
		initHandler();
	}

	@Override
	public void initViews() {
		xrview=(XRefreshView)view.findViewById(R.id.xrview);
		rvview=(RecyclerView)view.findViewById(R.id.rvview);
	}

	@Override
	public void initDatas() {
		setTitle("我的医师");
		setRightText("添加");
		// Load-more stays off until a first page arrives (handleMessage turns it on) and goes off
		// again at the last page.
		xrview.setPullLoadEnable(false);
		xrview.setPinnedTime(100);
		xrview.setMoveForHorizontal(true);
		rvview.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		rvview.setLayoutManager(layoutManager);

		HeaderLoadingView header = new HeaderLoadingView(getContext());
		xrview.setCustomHeaderView(header);
	}

	@Override
	public void setDatas() {
		doctorAdapter= new DoctorAdapter(getActivity(), this, list);
		rvview.setAdapter(doctorAdapter);
		View emptyview=View.inflate(getActivity(), R.layout.sub_doctor_empty, null);
		assignViews(emptyview);
		xrview.setEmptyView(emptyview);
		// The empty view stays hidden until page 1 comes back with no rows, or no user is logged
		// in.
		xrview.enableEmptyView(false);
	}

	@Override
	public void setListener() {
		// btAdd lives in the empty layout inflated in setDatas, so setDatas must run before this
		// or btAdd is still null.
		btAdd.setOnClickListener(this);
		xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				// A pull-down reloads from page 1 after a one-second delay.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						begin = 1;
						getDoctor();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// begin is raised before the request, so the response is handled as a
						// later page and appended.
						begin++;
						getDoctor();
					}
				},500);}});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btAdd:
			// Without a login, the user is sent to LoginActivity with needback set instead of the
			// dialog.
			if (Constants.loginBean==null) {
				ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_login));
				intent=new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("needback", true);
				Jump(intent);
			} else {
				HintDialog hintDialog=new HintDialog(getActivity(), this, "选择医师获取治疗方案", "拒绝", "确认");
				hintDialog.show();
			}
			break;
		case R.id.tvRight:
			if (Constants.loginBean==null) {
				ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_login));
				intent=new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("needback", true);
				Jump(intent);
			} else {
				Jump(AddDoctorActivity.class);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void ResumeDatas() {
		begin=1;
		getDoctor();
	}
	
	@Override
	public void OnItemClick(View view, int position) {
		// position indexes the same list the adapter draws, so it matches the row the user tapped.
		PatientMine.PatientsBean patientsBean=list.get(position);
		intent =new Intent(getActivity(),DoctorDetailsActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("patientsBean", patientsBean);
		intent.putExtras(bundle);
		intent.putExtra("from", "mine");
		Jump(intent);
		
	}

	@Override
	public void OnLongItemClick(View view, int position) {		
	}
	public void refresh(){
	}
	@Override
	public void confirm(int type, boolean confirmed) {
		if (confirmed) {
			
			Jump(AddDoctorActivity.class);
			
		}
	}
	
	@Override
	public void Receive(String requestname, String response) {
		// Responses to other requests keep what at 0 and fall through to the default branch.
		msg=new Message();
		msg.obj=response;
		if (requestname.equals("patient/mine")) {
			msg.what=1;
		}
		handler.sendMessage(msg);
		
	}
	private void initHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (begin==1) {
						list.clear();
						// On a first page, load-more is re-enabled and a fresh footer is set
						// before rows are added.
						xrview.setPullLoadEnable(true);
						doctorAdapter.setCustomLoadMoreView(new FooterView(getActivity()));
					}
					PatientMine patientMine= JSONObject.parseObject(msg.obj.toString(), PatientMine.class);
					if (patientMine!=null&&patientMine.getStatus().equals("1")&&patientMine.getPatients()!=null&&patientMine.getPatients().size()>0) {
						xrview.enableEmptyView(false);
						list.addAll(patientMine.getPatients());
						// A page with fewer than 10 rows counts as the last one, e.g. 7 rows on
						// page 2 turn load-more off and drop the footer.
						if (patientMine.getPatients().size()<10) {
							xrview.setPullLoadEnable(false);
							doctorAdapter.removeFooterView();
						}
					}else {
						// Covers an unparsed body, a status other than "1" or an empty list; the
						// empty view appears only on page 1, so an empty page 3 keeps the rows
						// already shown.
						xrview.setPullLoadEnable(false);
						doctorAdapter.removeFooterView();
						if (begin==1) {
							xrview.enableEmptyView(true);
						}						
					}
					// Both spinners are stopped, whichever gesture started the request.
					xrview.stopRefresh();
					xrview.stopLoadMore();
					doctorAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}	
		};
	}
	private void getDoctor() {
		// With no login, no request is sent, the empty view is shown and a pull-down's spinner stops.
		if (Constants.loginBean==null) {
			xrview.enableEmptyView(true);
			xrview.stopRefresh();
		} else {
			params=new RequestParams();
			// The token comes from the stored login; the else branch runs only when loginBean is
			// set.
			params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
			params.put("query.begin", begin);
			pullpost("patient/mine", params);				
		}
		
		
	}


}
