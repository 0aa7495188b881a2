/*
 * Registers a new user from a phone number, an SMS verification code and a password. Text watchers
 * and editor actions enable buttons and move keyboard focus between the three fields by posting
 * message 1 to a Handler. The code button starts a 60-second countdown and posts captcha/send, and
 * the register button checks the fields and posts user/signup. OnReceive tags each response with
 * message 3 or 4 so the Handler parses it on the thread that created it. A successful signup
 * stores the login state, closes LoginActivity and opens AppPermanentActivity.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.Inteface;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.AppManager;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.bangqu.utils.ZYNCountDownTimer;
import com.bangqu.utils.ZYNCountDownTimer.OnCountDownTimerListener;
import com.ellatec.R;
import com.ellatec.bean.LoginBean;
import com.ellatec.bean.PublicBean;
import com.ellatec.util.Constants;
import com.ellatec.util.KeyBoardUtil;
import com.ellatec.util.ObjectUtils;
import com.ellatec.util.SharedUtils;
import com.loopj.android.http.RequestParams;

public class RegisterActivity extends BaseActivity implements
		OnEditorActionListener, OnCountDownTimerListener {

	/** 手机号 验证码 密码 **/
	private EditText etPhone, etCode, etPw;

	/** 获取验证码 登录 **/
	private Button btCode, btLogin;

	private TextView tvCodeLogin;

	/**
	 * Field that message 1 focuses; callers set it before posting so the Handler knows which field
	 * gets the keyboard.
	 */
	View view;

	/**
	 * Seconds shown on the code button, kept in step with the timer: one decrement per tick, reset
	 * to 60 when the timer finishes.
	 */
	private int downTime = 60;

	private Handler handler;

	/**
	 * Overwritten for each response, so one Message is built per OnReceive call.
	 */
	private Message msg;

	String phone = "", code = "", pw = "";

	ZYNCountDownTimer countDownTimer;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_register);
		// The Handler is built here because the watchers, editor actions and OnReceive all post to
		// it.
		initHandler();

	}

	@Override
	public void initViews() {
		assignViews();
	}

	private void assignViews() {
		etPhone = (EditText) findViewById(R.id.etPhone);
		etCode = (EditText) findViewById(R.id.etCode);
		btCode = (Button) findViewById(R.id.btCode);
		etPw = (EditText) findViewById(R.id.etPw);
		btLogin = (Button) findViewById(R.id.btLogin);
		tvCodeLogin = (TextView) findViewById(R.id.tvCodeLogin);
	}

	@Override
	public void initDatas() {
		setTitle("注册");
		// Both buttons start disabled; the phone watcher enables btCode and the code and password
		// watchers enable btLogin.
		btCode.setEnabled(false);
		btLogin.setEnabled(false);
		btLogin.setAlpha(0.7f);
	}

	@Override
	public void setDatas() {
		// 60000 ms in total with a 1000 ms interval, so OnCountDownTimer runs once a second and
		// the button counts down from 59s.
		countDownTimer = new ZYNCountDownTimer(60 * 1000, 1000);
		countDownTimer.setOnCountDownTimerListener(this);
	}

	@Override
	public void setListener() {

		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Checks only at exactly 11 characters; any other length leaves btCode as it was.
				if (s != null && s.toString().length() == 11) {
					String number = s.toString();
					if (StringUtil.isMobile(number)) {
						view = etCode;
						btCode.setEnabled(true);
						// Focus moves to the code field after 100 ms.
						handler.sendEmptyMessageDelayed(1, 100);
					} else {
						// Message 2 shows a toast and clears phone.
						handler.sendEmptyMessage(2);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Exactly 6 characters enables btLogin, but its alpha stays at 0.7 until the
				// password watcher runs.
				if (s != null && s.toString().length() == 6) {
					view = etPw;
					btLogin.setEnabled(true);
					handler.sendEmptyMessageDelayed(1, 100);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etPw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptying the password disables btLogin again, even after the code watcher
				// enabled it.
				if (s != null && s.length() > 0) {
					btLogin.setEnabled(true);
					btLogin.setAlpha(1f);
				} else {
					btLogin.setEnabled(false);
					btLogin.setAlpha(0.7f);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etPhone.setOnEditorActionListener(this);
		etCode.setOnEditorActionListener(this);
		etPw.setOnEditorActionListener(this);

		btCode.setOnClickListener(this);
		btLogin.setOnClickListener(this);
		tvCodeLogin.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btCode:
			phone = etPhone.getText().toString();
			if (StringUtil.isBlank(phone)) {
				ToastUtil.showShort(RegisterActivity.this, "请输入手机号码");
				return;
			}
			if (!StringUtil.isMobile(phone)) {
				ToastUtil.showShort(RegisterActivity.this, "请输入正确手机号码");
				return;
			}
			// Greys out and disables the button so no second code is requested until
			// OnCountDownTimerFinish turns it green again.
			btCode.setTextColor(getResources().getColor(R.color.color_code));
			btCode.setBackgroundResource(R.drawable.round_gray);
			btCode.setEnabled(false);
			countDownTimer.start();
			getCode();
			break;
		case R.id.btLogin:
			phone = etPhone.getText().toString();
			code = etCode.getText().toString();
			pw = etPw.getText().toString();
			if (StringUtil.isBlank(phone)) {
				ToastUtil.showShort(RegisterActivity.this, "请输入手机号码");
				return;
			}
			if (!StringUtil.isMobile(phone)) {
				ToastUtil.showShort(RegisterActivity.this, "请输入正确手机号码");
				return;
			}
			if (StringUtil.isBlank(code)) {
				ToastUtil.showShort(RegisterActivity.this, "请输入验证码");
				return;
			}
			if (StringUtil.isBlank(pw)) {
				ToastUtil.showShort(RegisterActivity.this, "请输入密码");
				return;
			}
			// Credentials are stored before the request and stored again when signup succeeds.
			SharedUtils.setUserNamePwd(RegisterActivity.this, phone, pw);
			register();
			break;
		case R.id.tvCodeLogin:
			//协议
			intent = new Intent(RegisterActivity.this, WebActivity.class);
			intent.putExtra("title", "注册协议");
			intent.putExtra("url", Inteface.BASE_URL + "info/agreement");
			Jump(intent);
			break;
		}

	}

	@Override
	public void ResumeDatas() {

	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					KeyBoardUtil.setKetBoard(view);
					break;
				case 2:
					ToastUtil.showShort(RegisterActivity.this, "请输入正确手机号码");
					phone = "";
					break;
				// Only status "1" shows the server message; other statuses show nothing.
				case 3://验证码
					PublicBean publicBean = JSONObject.parseObject(
							msg.obj.toString(), PublicBean.class);
					if (publicBean != null) {
						if (publicBean.getStatus().equals("1")) {
							ToastUtil
									.showShort(RegisterActivity.this, publicBean
											.getMsg());
						}
					}
					break;
				case 4://注册
					LoginBean loginBean = JSONObject.parseObject(
							msg.obj.toString(), LoginBean.class);
					if (loginBean != null) {
						// Success: the parsed bean goes into Constants and the object store, and
						// the raw JSON is kept as login info.
						if (loginBean.getStatus().equals("1")) {
							Constants.loginBean = loginBean;
							ObjectUtils.saveObject(RegisterActivity.this,
									"loginBean", loginBean);
							SharedUtils.setLoginInfo(RegisterActivity.this,
									msg.obj.toString());
							SharedUtils.setUserNamePwd(RegisterActivity.this,
									phone, pw);
							// Closes the login screen so returning from the next screen does not
							// land on it.
							AppManager.getAppManager().finishActivityclass(
									LoginActivity.class);
							Jump(AppPermanentActivity.class);
							finish();
						} else{
							ToastUtil.showShort(RegisterActivity.this, loginBean.getMsg());
						}
					}
					break;
				}
			}

		};
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action is handled. Returning false lets the default editor handling run as
		// well.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (v.getId() == etPhone.getId()) {
				view = etCode;
				handler.sendEmptyMessage(1);
			} else if (v.getId() == etCode.getId()) {
				view = etPw;
				handler.sendEmptyMessage(1);
			} else if (v.getId() == etPw.getId()) {
				// read and check the fields as the register button does
				onClick(btLogin);
			}
		}
		return false;
	}

	@Override
	public void OnReceive(String requestname, String response) {
		msg = new Message();
		msg.obj = response;
		// A request name that matches neither branch leaves what at 0, which the Handler ignores.
		if (requestname.equals("captcha/send")) {
			msg.what = 3;
		} else if (requestname.equals("user/signup")) {
			msg.what = 4;
		}
		handler.sendMessage(msg);
	}

	@Override
	public void OnCountDownTimerFinish() {
		btCode.setText("获取验证码");
		downTime = 60;
		btCode.setTextColor(getResources().getColor(R.color.color_green));
		btCode.setBackgroundResource(R.drawable.round_green);
		btCode.setEnabled(true);

	}

	@Override
	public void OnCountDownTimer() {
		// Decrements before updating the text, so a 60-second start shows 59s on the first tick.
		downTime--;
		btCode.setText("重新获取" + downTime + "s");
	}

	/**
	 * Sends the phone, code and pw values that onClick read just before.
	 */
	private void register() {
		params = new RequestParams();
		params.put("user.username", phone);
		params.put("code", code);
		params.put("user.password", pw);
		post("user/signup", params);
	}

	private void getCode() {
		params = new RequestParams();
		params.put("captcha.mobile", phone);
		// The type "signup" marks the code as one for registration.
		params.put("captcha.type", "signup");
		pullpost("captcha/send", params);

	}
}
