/*
 * Binds a phone number to an account signed in through a third-party platform, whose username,
 * platform type, nickname and photo arrive as intent extras. Tapping tvCode checks the number and
 * requests an SMS code, and ZYNCountDownTimer locks that button for 60 seconds. Committing posts
 * captcha/login with that number and the code. OnReceive tags each server reply by request name
 * and hands it to the main-thread handler, which chains a successful login into save(); once
 * third-party/save succeeds, it stores the login, closes LoginActivity and leaves. The login
 * result kept in loginbean from one reply is read again when the next reply arrives.
 */
package com.ellatec.activity;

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

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.AppManager;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.bangqu.utils.ZYNCountDownTimer;
import com.ellatec.R;
import com.ellatec.bean.LoginBean;
import com.ellatec.bean.PublicBean;
import com.ellatec.util.Constants;
import com.ellatec.util.ObjectUtils;
import com.ellatec.util.SharedUtils;
import com.loopj.android.http.RequestParams;

public class BondPhoneActivity extends BaseActivity implements
		ZYNCountDownTimer.OnCountDownTimerListener, TextView.OnEditorActionListener {
	private EditText etAccount;
	private EditText etCode;
	private TextView tvCode;
	private Button btCommit;
	/**
	 * Built in setDatas with a 60000 ms span and 1000 ms ticks; this activity receives its tick
	 * and finish callbacks.
	 */
	ZYNCountDownTimer countDownTimer;
	/**
	 * Seconds left, shown on tvCode; each tick takes one off before it is shown, so the first tick
	 * reads 59s, and finish puts it back to 60.
	 */
	private int downTime = 60;
	/**
	 * Filled by the captcha/login reply; save() reads its access token and the third-party/save
	 * reply reads its user, so it must stay set across both requests.
	 */
	LoginBean loginbean;
	private Message msg;
	private Handler handler;
	boolean needback;
	/**
	 * phone is the number login() checks and sends: it comes from the "phone" extra and is
	 * replaced only when a code is requested, so edits to etAccount after that request are not
	 * sent.
	 */
	String username, type, photo, nicname, phone = "", code = "";

	private void assignViews() {
		etAccount = (EditText) findViewById(R.id.etAccount);
		etCode = (EditText) findViewById(R.id.etCode);
		tvCode = (TextView) findViewById(R.id.tvCode);
		btCommit = (Button) findViewById(R.id.btCommit);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Invalid numbers stop here, before the button is locked or the timer started.
		case R.id.tvCode:
			phone = etAccount.getText().toString();
			if (StringUtil.isBlank(phone)) {
				ToastUtil.showShort(this, "请输入手机号码");
				return;
			}
			if (!StringUtil.isMobile(phone)) {
				ToastUtil.showShort(this, "请输入正确的手机号码");
				return;
			}
			// Greys and disables the button until OnCountDownTimerFinish restores the green style.
			tvCode.setTextColor(getResources().getColor(R.color.color_code));
			tvCode.setBackgroundResource(R.drawable.round_gray);
			tvCode.setEnabled(false);
			countDownTimer.start();
			params = new RequestParams();
			params.put("captcha.mobile", etAccount.getText().toString());
			params.put("captcha.type", "login");
			// The code is sent only while the label still reads the idle text that
			// OnCountDownTimerFinish sets.
			if (tvCode.getText().toString().equals("获取验证码")) {
				pullpost("captcha/send", params);
			}
			break;
		case R.id.btCommit:
			// Only the code is read here; the number is the phone field as it was set earlier.
			code = etCode.getText().toString();
			login();
			break;

		default:
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_bond_phone);
	}

	@Override
	public void initViews() {
		// The handler is created before any request can be made, because OnReceive posts every
		// reply to it.
		initHandler();
		assignViews();
	}

	@Override
	public void initDatas() {
		setTitle("绑定手机号");
		needback = getIntent().getBooleanExtra("needback", false);
		username = getIntent().getStringExtra("username");
		type = getIntent().getStringExtra("type");
		nicname = getIntent().getStringExtra("nickname");
		photo = getIntent().getStringExtra("photo");
		phone = getIntent().getStringExtra("phone");
	}

	@Override
	public void setDatas() {
		countDownTimer = new ZYNCountDownTimer(60000, 1000);
		countDownTimer.setOnCountDownTimerListener(this);
		// The code field stays disabled until etAccount holds 11 characters or its Done key is
		// pressed.
		etCode.setEnabled(false);
	}

	@Override
	public void setListener() {
		etAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// a complete 11-digit number moves focus to the code field
				if (s != null && s.length() == 11) {
					etCode.setEnabled(true);
					etCode.setSelection(etCode.getText().toString().length());
					etCode.setFocusable(true);
					etCode.setFocusableInTouchMode(true);
					etCode.requestFocus();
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
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		etAccount.setOnEditorActionListener(this);
		etCode.setOnEditorActionListener(this);
		tvCode.setOnClickListener(this);
		btCommit.setOnClickListener(this);
	}

	@Override
	public void ResumeDatas() {

	}

	private void initHandler() {

		// Handles replies on the main thread, where the toasts, activity jumps and view changes
		// must happen. Each case parses the JSON body and treats status "1" as success; otherwise
		// it shows the server message, or a fixed one if parsing gave null.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					PublicBean pu = JSONObject.parseObject(msg.obj.toString(),
							PublicBean.class);
					if (pu != null && pu.getStatus().equals("1")) {
						ToastUtil.showShort(BondPhoneActivity.this,
								pu.getMsg());
					} else {
						if (pu != null) {
							ToastUtil.showShort(BondPhoneActivity.this,
									pu.getMsg());
						} else {
							ToastUtil
									.showShort(BondPhoneActivity.this, "验证码发送失败");
						}
					}
					break;
				case 2:
					loginbean = JSONObject.parseObject(msg.obj.toString(),
							LoginBean.class);
					if (loginbean != null && loginbean.getStatus().equals("1")) {
						// A successful code login does not finish the screen; it goes on to link
						// the third-party account using the new token.
						save();
					} else {
						if (loginbean != null) {
							ToastUtil.showShort(BondPhoneActivity.this,
									loginbean.getMsg());
						} else {
							ToastUtil.showShort(BondPhoneActivity.this, "登陆失败");
						}
					}
					break;
				case 3:
					PublicBean publicBean = JSONObject.parseObject(
							msg.obj.toString(), PublicBean.class);
					if (publicBean != null && publicBean.getStatus().equals("1")) {
						SharedUtils.setUserNamePwd(BondPhoneActivity.this,
								phone, "");
						// The password is stored as empty because this login uses a code and no
						// password.
						// The bind gives a new account the nickname and photo it sent; the kept login shows them too.
						if (StringUtil.isBlank(loginbean.getUser().getNickname())) loginbean.getUser().setNickname(nicname);
						if (StringUtil.isBlank(loginbean.getUser().getPhoto())) loginbean.getUser().setPhoto(photo);
						// The login is kept in memory and in two persisted forms, so later screens
						// and later launches see the same user.
						Constants.loginBean = loginbean;
						SharedUtils.setLoginInfo(BondPhoneActivity.this, JSONObject.toJSONString(loginbean));
						ObjectUtils.saveObject(BondPhoneActivity.this, "loginBean", loginbean);
						// Removes the login screen; with needback true the user returns to the
						// screen beneath instead of opening MainActivity.
						AppManager.getAppManager().finishActivityclass(
								LoginActivity.class);
						if (!needback) {
							Jump(MainActivity.class);
						}

						finish();
					} else {
						if (publicBean != null) {
							ToastUtil.showShort(BondPhoneActivity.this,
									publicBean.getMsg());
						} else {
							ToastUtil.showShort(BondPhoneActivity.this, "登陆失败");
						}
					}
					break;

				}
			};
		};
	}

	@Override
	public void OnReceive(String requestname, String response) {
		// A fresh Message is made for each reply; a request name not listed leaves what at 0,
		// which no handler case matches, so that reply is dropped.
		msg = new Message();
		msg.obj = response;

		if (requestname.equals("captcha/send")) {
			msg.what = 1;
		} else if (requestname.equals("captcha/login")) {
			msg.what = 2;
		} else if (requestname.equals("third-party/save")) {
			msg.what = 3;
		}
		handler.sendMessage(msg);
	}

	public void OnCountDownTimerFinish() {
		tvCode.setText("获取验证码");
		downTime = 60;
		tvCode.setTextColor(getResources().getColor(R.color.green));
		tvCode.setBackgroundResource(R.drawable.round_green);
		tvCode.setEnabled(true);
	}

	public void OnCountDownTimer() {
		downTime--;
		tvCode.setText("重新获取" + downTime + "s");
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Done on the number field moves focus to the code field, as typing 11 characters does;
		// Done on the code field acts as the commit button. Returning false lets the keyboard's
		// default handling run as well.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (v.getId() == etAccount.getId()) {
				etCode.setEnabled(true);
				etCode.setSelection(etCode.getText().toString().length());
				etCode.setFocusable(true);
				etCode.setFocusableInTouchMode(true);
				etCode.requestFocus();

			} else if (v.getId() == etCode.getId()) {
				onClick(btCommit);
			}
		}
		return false;
	}

	private void login() {
		// The number is checked before the code, so with both missing only the number message
		// appears.
		if (!StringUtil.isMobile(phone)) {
			ToastUtil.showShort(this, "请输入正确手机号");
		} else if (StringUtil.isBlank(code)) {
			ToastUtil.showShort(this, "请输入验证码");
		} else {
			params = new RequestParams();
			params.put("user.username", phone);
			params.put("code", code);
			post("captcha/login", params);
		}
	}

	private void save() {
		params = new RequestParams();
		// Uses the token just returned by captcha/login; the nickname and photo are sent only when
		// not blank.
		params.put("accessToken", loginbean.getAccessToken().getAccessToken());
		params.put("thirdParty.username", username);
		params.put("thirdParty.platform", type);
		if (!StringUtil.isBlank(nicname)) {
			params.put("thirdParty.nickname", nicname);
		}
		if (!StringUtil.isBlank(photo)) {
			params.put("thirdParty.photo", photo);
		}
		post("third-party/save", params);
	}
}
