/*
 * Shows a summary of a doctor appointment built from intent extras and submits it as a booking.
 * The doctor row and price labels are filled from the extras, and the optional coupon row opens
 * SelectVoucherActivity, whose result sets or clears couponsBean. Commit posts appointment/save
 * with the stored fields and that coupon. A successful reply opens the appointment details screen
 * with the new id and closes this one.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.LogUtils;
import com.ellatec.R;
import com.ellatec.bean.AppointmentSaveBean;
import com.ellatec.bean.CouponMineBean;
import com.ellatec.util.Constants;
import com.ellatec.util.LoaderUtil;
import com.loopj.android.http.RequestParams;

public class ConfirmOrderActivity extends BaseActivity {
	private RelativeLayout rlDoctor, rlOnline, rlCardVoucher;
	private ImageView ivPhoto;
	private TextView tvDoctorName, tvDoctorType, tvHospital, tvRoom, tvSkills,
			tvCard, tvHeJi, tvPrice, tvCommit, tvLinePrice;

	private void assignViews() {
		rlDoctor = (RelativeLayout) findViewById(R.id.rlDoctor);

		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		tvDoctorName = (TextView) findViewById(R.id.tvDoctorName);
		tvDoctorType = (TextView) findViewById(R.id.tvDoctorType);
		tvHospital = (TextView) findViewById(R.id.tvHospital);
		tvRoom = (TextView) findViewById(R.id.tvRoom);
		tvSkills = (TextView) findViewById(R.id.tvSkills);

		rlOnline = (RelativeLayout) findViewById(R.id.rlOnline);

		rlCardVoucher = (RelativeLayout) findViewById(R.id.rlCardVoucher);

		tvHeJi = (TextView) findViewById(R.id.tvHeJi);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvCommit = (TextView) findViewById(R.id.tvCommit);
		tvLinePrice = (TextView) findViewById(R.id.tvLinePrice);
		tvCard = (TextView) findViewById(R.id.tvCard);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlCardVoucher:
			intent = new Intent(this, SelectVoucherActivity.class);
			// Code 2 and the doctor id go to the voucher picker; its answer comes back through
			// onActivityResult.
			intent.putExtra("code", 2);
			intent.putExtra("id", id);
			Jump(intent, 2);
			break;
		case R.id.tvCommit:
			save();
			break;
		default:
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_confirmorder);
		// The handler is built here, ahead of any request, because OnReceive posts every reply to
		// it.
		initHandler();
	}

	@Override
	public void initViews() {
		assignViews();
	}

	@Override
	public void initDatas() {
		setTitle("确认订单");
		weeks = getIntent().getStringExtra("weeks");
		times = getIntent().getStringExtra("times");
		intor = getIntent().getStringExtra("intor");
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		hospital = getIntent().getStringExtra("hospital");
		room = getIntent().getStringExtra("room");
		level = getIntent().getStringExtra("level");
		photo = getIntent().getStringExtra("photo");
		skills = getIntent().getStringExtra("skills");
		appointmentPrice = getIntent().getStringExtra("appointmentPrice");
		// Coupons are offered unless the caller passes false; INVISIBLE keeps the row's space in
		// the layout.
		ifCoupon = getIntent().getBooleanExtra("ifCoupon", true);
		if (ifCoupon) {
			rlCardVoucher.setVisibility(View.VISIBLE);
		} else {
			rlCardVoucher.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * These start empty; initDatas replaces each with its extra, which is null when the caller
	 * omitted it.
	 */
	String weeks = "", times = "", intor = "", id = "", name = "",
			hospital = "", room = "", level = "", photo = "", skills = "",
			appointmentPrice = "";

	@Override
	public void setDatas() {
		tvDoctorName.setText(name);
		tvHospital.setText(hospital);
		tvRoom.setText(room);
		tvDoctorType.setText(level);
		LoaderUtil.loadUrl(photo, ivPhoto);
		tvSkills.setText("擅长：" + skills);
		// The same price fills the per-visit line and the total; choosing a coupon changes neither
		// label, only tvCard.
		tvLinePrice.setText(appointmentPrice + "元/次");
		tvPrice.setText("" + appointmentPrice+"");

	}

	@Override
	public void setListener() {
		rlCardVoucher.setOnClickListener(this);
		tvCommit.setOnClickListener(this);
	}

	@Override
	public void ResumeDatas() {

	}

	CouponMineBean.CouponsBean couponsBean;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e(TAG, "onActivityResult");
		// With no data ("不使用代金券" or back), the coupon and its label are cleared.
		// Every result that carries data is read as a coupon, whatever the requestCode.
		if (data == null) {
			couponsBean = null;
			tvCard.setText("");
		} else {
			couponsBean = (CouponMineBean.CouponsBean) data.getSerializableExtra("couponsBean");
			// The label shows the coupon's amount after the yuan sign.
			tvCard.setText("¥" + couponsBean.getMoney());
		}
	}

	private Handler handler;
	private Message msg;
	AppointmentSaveBean appointmentSaveBean;
	boolean ifCoupon;

	@Override
	public void OnReceive(String requestname, String response) {
		msg = new Message();
		msg.obj = response;

		// Only appointment/save gets what 1; any other reply keeps what 0 and falls to the
		// handler's default case.
		if (requestname.equals("appointment/save")) {
			msg.what = 1;
		}
		handler.sendMessage(msg);
	}

	private void initHandler() {

		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					appointmentSaveBean = JSONObject.parseObject(msg.obj.toString(),
							AppointmentSaveBean.class);
					// Only status "1" moves on; any other reply, or one that does not parse to an
					// object, leaves the user on this screen with no message.
					if (appointmentSaveBean != null
							&& appointmentSaveBean.getStatus().equals("1")) {
						intent = new Intent(ConfirmOrderActivity.this,
								SubscribleDateilsActivity.class);
						// The appointment id is passed as a string extra.
						intent.putExtra("id", ""
								+ appointmentSaveBean.getAppointment().getId());
						Jump(intent);
						finish();
					}
					break;

				default:
					break;
				}
			};
		};
	}

	private void save() {
		// Without a stored login, nothing is sent and no message is shown.
		if (Constants.loginBean != null) {
			params = new RequestParams();
			params.put("accessToken", Constants.loginBean.getAccessToken()
					.getAccessToken());
			params.put("appointment.doctor.id", id);
			params.put("appointment.day", weeks);
			params.put("appointment.time", times);
			params.put("appointment.description", intor);
			// The price sent is the appointmentPrice extra as received; the coupon goes only as
			// its id, when one is chosen.
			params.put("appointment.price", appointmentPrice);
			if (couponsBean != null) {
				params.put("appointment.coupon.id", couponsBean.getId());
			}
			post("appointment/save", params);
		}
	}
}
