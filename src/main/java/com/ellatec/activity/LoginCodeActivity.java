/*
 * Runs the SMS code login screen, where the user asks for a code for a phone number and then logs
 * in with the number and code. Typing 11 characters into the phone field enables the get-code
 * button through handler message 1. Pressing that button checks the number, starts a 60 second
 * countdown that relabels the button every second, and posts captcha/send. Server replies go
 * through OnReceive into the handler, where message 3 handles the captcha/login reply. On success
 * it stores the login bean as the password screen does, closes any open LoginActivity and
 * finishes, opening MainActivity unless the needback extra was true.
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
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.bangqu.utils.ZYNCountDownTimer;
import com.ellatec.R;
import com.ellatec.bean.LoginBean;
import com.ellatec.util.Constants;
import com.ellatec.util.KeyBoardUtil;
import com.ellatec.util.ObjectUtils;
import com.ellatec.util.SharedUtils;
import com.loopj.android.http.RequestParams;

public class LoginCodeActivity extends BaseActivity implements TextView.OnEditorActionListener, ZYNCountDownTimer.OnCountDownTimerListener {

    private EditText etPhone;
    private EditText etCode;
    private Button btCode;
    private Button btLogin;
    private TextView tvCodeLogin;

    String phone = "";
    String code = "";
    /**
     * Seconds shown on the get-code button. Each countdown tick lowers it by one, and the finish
     * callback resets it to 60.
     */
    private int downTime = 60;
    private Handler handler;
    private Message msg;
    ZYNCountDownTimer countDownTimer;
    /**
     * When true, a successful login only finishes this screen and does not open MainActivity.
     */
    boolean needback;

    /**
     * @用途：初始化控件
     */
    private void assignViews() {
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        btCode = (Button) findViewById(R.id.btCode);
        btLogin = (Button) findViewById(R.id.btLogin);
        tvCodeLogin  = (TextView) findViewById(R.id.tvCodeLogin);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login_code);
        // The handler must exist before the watchers or OnReceive post to it.
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
    }

    @Override
    public void initDatas() {
        setTitle("验证码登录");
        setRightText("注册");
        // The get-code button stays disabled until the phone field reaches 11 characters.
        btCode.setEnabled(false);
        btLogin.setEnabled(false);
        btLogin.setAlpha(0.7f);
    }

    @Override
    public void setDatas() {
        // Sets a 60000 ms countdown with a 1000 ms interval, so it ticks about sixty times. This
        // activity receives both the ticks and the finish.
        countDownTimer = new ZYNCountDownTimer(60000L, 1000L);
        countDownTimer.setOnCountDownTimerListener(this);
        needback = getIntent().getBooleanExtra("needback",false);
    }

    @Override
    public void setListener() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reaching exactly 11 characters enables the get-code button without checking the
                // number. The real check happens when the button is pressed.
                if (s != null && s.toString().length() == 11) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit enables login, even one that empties the field. onClick rejects a blank
                // code.
                if (s != null) {
                    btLogin.setEnabled(true);
                    btLogin.setAlpha(1.0f);
                } else {
                    btLogin.setEnabled(false);
                    btLogin.setAlpha(0.7f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCode.setOnEditorActionListener(this);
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
                    ToastUtil.showShort(this, "请输入手机号码");
                } else if (!StringUtil.isMobile(phone)) {
                    ToastUtil.showShort(this, "请输入正确手机号码");
                    LogUtils.e(TAG, "请输入正确手机号码" + phone);
                } else {
                    // The button is greyed out and disabled before the request is sent, so
                    // repeated taps during the countdown cannot ask for more codes.
                    btCode.setTextColor(getResources().getColor(R.color.color_code));
                    btCode.setBackgroundResource(R.drawable.round_gray);
                    btCode.setEnabled(false);
                    countDownTimer.start();
                    getCode();
                }
                break;
            case R.id.btLogin:
                phone = etPhone.getText().toString();
                code = etCode.getText().toString();
                // The checks run in order and stop at the first failure: blank phone, then an
                // invalid mobile number, then a blank code.
                if (StringUtil.isBlank(phone)) {
                    ToastUtil.showShort(this, "请输入手机号码");
                } else if (!StringUtil.isMobile(phone)) {
                    ToastUtil.showShort(this, "请输入正确手机号码");
                    LogUtils.e(TAG, "请输入正确手机号码" + phone);
                } else if (StringUtil.isBlank(code)) {
                    ToastUtil.showShort(this, "请输入验证码");
                } else {
                    login();
                }
                break;
            // Leaves code login by finishing this screen.
            case R.id.tvCodeLogin:
                finish();
                break;
            case R.id.tvRight:
                Jump(RegisterActivity.class);
                finish();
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
                        // Moves the keyboard to the code field and enables the get-code button
                        // once 11 digits have been typed.
                        KeyBoardUtil.setKetBoard(etCode);
                        btCode.setEnabled(true);
                        break;
                    case 3:
                        LoginBean loginBean = JSONObject.parseObject(msg.obj.toString(), LoginBean.class);
                        if (loginBean != null) {
                            ToastUtil.showShort(LoginCodeActivity.this, loginBean.getMsg());
                            if (loginBean.getStatus().equals("1")) {
                                Constants.loginBean = loginBean;
                                SharedUtils.setLoginInfo(LoginCodeActivity.this,msg.obj.toString());
                                ObjectUtils.saveObject(LoginCodeActivity.this,"loginBean",loginBean);
                                // The phone number and SMS code are stored in the saved user name
                                // and password slots.
                                SharedUtils.setUserNamePwd(LoginCodeActivity.this,phone, code);
                                // Closes a LoginActivity that is still open, so going back after
                                // login does not return to the password screen.
                                AppManager.getAppManager().finishActivityclass(LoginActivity.class);
                                if (!needback) {
                                    Jump(MainActivity.class);
                                }
                                finish();
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Pressing done on the code field behaves like tapping the login button.
        if (actionId == EditorInfo.IME_ACTION_DONE && v.getId() == etCode.getId()) {
            onClick(btLogin);
        }
        return false;
    }

    @Override
    public void OnReceive(String requestname, String response) {
        msg = new Message();
        msg.obj = response;
        // The captcha/send reply is given what 2, which the handler has no case for, so only the
        // captcha/login reply leads to any action.
        if (requestname.equals("captcha/send")) {
            msg.what = 2;
        } else if (requestname.equals("captcha/login")) {
            msg.what = 3;
        }
        handler.sendMessage(msg);
    }

    private void login() {
        params = new RequestParams();
        params.put("user.username", phone);
        params.put("code", code);
        params.put("user.clientId", Constants.Clientid);
        post("captcha/login", params);
    }

    private void getCode() {
        params = new RequestParams();
        params.put("captcha.mobile", phone);
        params.put("captcha.type", "login");
        pullpost("captcha/send", params);
    }

    @Override
    public void OnCountDownTimerFinish() {
        btCode.setText("获取验证码");
        // Resets the counter so the next countdown starts again at 60, then restores the green
        // button and enables it.
        downTime = 60;
        btCode.setTextColor(getResources().getColor(R.color.color_green));
        btCode.setBackgroundResource(R.drawable.round_green);
        btCode.setEnabled(true);
    }

    @Override
    public void OnCountDownTimer() {
        // The first tick shows 59 seconds, and the labels count down from there as long as the
        // timer keeps ticking.
        downTime--;
        btCode.setText("重新获取" + downTime + "s");
    }
}
