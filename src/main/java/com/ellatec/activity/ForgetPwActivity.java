/*
 * Resets a forgotten password after phone verification. Text watchers and keyboard done actions
 * move through phone, code, password and confirmation by setting the shared view field and posting
 * message 1 to a Handler. The code button sends a captcha request and starts a one-minute
 * countdown that relabels the button every second and re-enables it at the end. Submit checks all
 * four inputs before posting the reset. Both replies return through OnReceive and are parsed on
 * the Handler, which closes the screen when the reset reports status "1".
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
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.bangqu.utils.ZYNCountDownTimer;
import com.ellatec.R;
import com.ellatec.bean.PublicBean;
import com.ellatec.util.KeyBoardUtil;
import com.ellatec.util.SharedUtils;
import com.loopj.android.http.RequestParams;

public class ForgetPwActivity extends BaseActivity implements ZYNCountDownTimer.OnCountDownTimerListener, TextView.OnEditorActionListener {
    /**
     * 手机号、验证码、密码输入框
     */
    private EditText etPhone, etCode, etPw, etPwS;
    /**
     * 获取验证码、提交按钮
     */
    private Button btCode, btLogin;
    /**
     * 请求回来的消息
     */
    private Message msg;
    /**
     * Dispatches on message codes: 1 passes view to KeyBoardUtil, 2 rejects the phone, 3 is the
     * captcha reply and 4 the reset reply.
     */
    private Handler handler;
    /**
     * 点击按键后显示下一个输入框
     */
    View view;
    /**
     * 重新获取验证码倒计时
     */
    private int downTime = 60;
    /**
     * Runs for 60000 ms with 1000 ms ticks; its callbacks drive downTime and the code button's
     * label.
     */
    ZYNCountDownTimer countDownTimer;
    /**
     * Copies of the inputs taken when a button is pressed; the reset reply reads phone and pw
     * again to save the credentials.
     */
    String phone = "";
    String code = "";
    String pw = "";
    String pwS = "";

    /**
     * 布置View
     */
    private void assignViews() {
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        btCode = (Button) findViewById(R.id.btCode);
        etPw = (EditText) findViewById(R.id.etPw);
        etPwS = (EditText) findViewById(R.id.etPwS);
        btLogin = (Button) findViewById(R.id.btLogin);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_forget_pw);
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
    }

    @Override
    public void initDatas() {
        setTitle("找回密码");
        // Both buttons start disabled: the code button until a valid 11-digit number is typed, and
        // submit until the confirmation field changes.
        btCode.setEnabled(false);
        btLogin.setEnabled(false);
        btLogin.setAlpha(0.7f);
    }

    @Override
    public void setDatas() {
        countDownTimer = new ZYNCountDownTimer(60000, 1000);
        countDownTimer.setOnCountDownTimerListener(this);
    }

    @Override
    public void setListener() {
        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts only when the text is exactly 11 characters long. A valid mobile number
                // enables the code button and moves on after 100 ms; an invalid one posts message
                // 2. Other lengths change nothing, so the button stays enabled if the number is
                // edited later.
                if (s != null && s.toString().length() == 11) {
                    String number = s.toString();
                    if (StringUtil.isMobile(number)) {
                        view = etCode;
                        btCode.setEnabled(true);
                        handler.sendEmptyMessageDelayed(1, 100);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Six or more characters in the code field move on to the password field after the
                // same 100 ms delay; each later keystroke repeats this.
                if (s != null && s.toString().length() > 5) {
                    view = etPw;
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPwS.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the confirmation field, including deleting text, enables submit;
                // the full checks happen in onClick.
                if (s != null) {
                    btLogin.setEnabled(true);
                    btLogin.setAlpha(1f);
                } else {
                    btLogin.setEnabled(false);
                    btLogin.setAlpha(0.7f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPhone.setOnEditorActionListener(this);
        etCode.setOnEditorActionListener(this);
        etPw.setOnEditorActionListener(this);
        etPwS.setOnEditorActionListener(this);
        btCode.setOnClickListener(this);
        btLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCode:
                // The captcha is sent only for a valid number; the button is then greyed and
                // disabled until the countdown finishes.
                phone = etPhone.getText().toString();
                if (StringUtil.isBlank(phone)) {
                    ToastUtil.showShort(this, "请输入手机号码");
                } else if (!StringUtil.isMobile(phone)) {
                    ToastUtil.showShort(this, "请输入正确手机号码");
                } else {
                    getCode();
                    btCode.setTextColor(getResources().getColor(R.color.color_code));
                    btCode.setBackgroundResource(R.drawable.round_gray);
                    btCode.setEnabled(false);
                    countDownTimer.start();
                }
                break;
            case R.id.btLogin:
                phone = etPhone.getText().toString();
                code = etCode.getText().toString();
                pw = etPw.getText().toString();
                pwS = etPwS.getText().toString();
                // Checks run in order, and the first failure shows its toast and stops: phone
                // present, phone valid, code, password, confirmation, then the two passwords
                // matching.
                if (StringUtil.isBlank(phone)) {
                    ToastUtil.showShort(this, "请输入手机号码");
                } else if (!StringUtil.isMobile(phone)) {
                    ToastUtil.showShort(this, "请输入正确手机号码");
                } else if (StringUtil.isBlank(code)) {
                    ToastUtil.showShort(this, "请输入验证码");
                } else if (StringUtil.isBlank(pw)) {
                    ToastUtil.showShort(this, "请输入密码");
                } else if (StringUtil.isBlank(pwS)) {
                    ToastUtil.showShort(this, "请再次输入密码");
                } else if (!pw.equals(pwS)) {
                    ToastUtil.showShort(this, "两次密码输入不一样");
                } else {
                    // Credentials are saved before the request and again when the reset reply
                    // reports success.
                    SharedUtils.setUserNamePwd(this, phone, pw);
                    find();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action advances the chain phone, code, password, confirmation; done on the
        // confirmation submits as if the button were clicked. Returning false leaves the event
        // unconsumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (v.getId() == etPhone.getId()) {
                view = etCode;
                handler.sendEmptyMessage(1);
            } else if (v.getId() == etCode.getId()) {
                view = etPw;
                handler.sendEmptyMessage(1);
            } else if (v.getId() == etPw.getId()) {
                view = etPwS;
                handler.sendEmptyMessage(1);
            } else if (v.getId() == etPwS.getId()) {
                onClick(btLogin);
            }
        }
        return false;
    }

    /**
     * 接收数据
     */
    private void initHandler() {
        // Created without a Looper argument, so messages run on the creating thread's looper;
        // building it in setContentView lets the watchers and OnReceive post to it.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 1:
                        KeyBoardUtil.setKetBoard(view);
                        break;
                    case 2:
                        ToastUtil.showShort(ForgetPwActivity.this, "请输入正确手机号码");
                        // Clears the stored phone copy only; the text field keeps what was typed.
                        phone = "";
                        break;
                    case 3:
                        PublicBean publicBean = JSONObject.parseObject(msg.obj.toString(),
                                PublicBean.class);
                        if (publicBean != null) {
                            // The captcha reply is shown only on status "1"; any other status
                            // shows nothing.
                            if (publicBean.getStatus().equals("1")) {
                                ToastUtil.showShort(ForgetPwActivity.this, publicBean.getMsg());
                            }
                        }
                        break;
                    case 4:
                        PublicBean pc = JSONObject.parseObject(msg.obj.toString(),
                                PublicBean.class);
                        if (pc != null) {
                            // The reset reply's message is shown whatever its status; only "1"
                            // saves the credentials and closes the screen.
                            ToastUtil.showShort(ForgetPwActivity.this, pc.getMsg());
                            if (pc.getStatus().equals("1")) {
                                SharedUtils.setUserNamePwd(ForgetPwActivity.this, phone, pw);
                                finish();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

            ;
        };
    }

    @Override
    public void OnReceive(String requestname, String response) {
        // Unknown request names keep what at 0, which the handler ignores.
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("captcha/send")) {
            msg.what = 3;
        } else if (requestname.equals("forget-password/reset")) {
            msg.what = 4;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void OnCountDownTimerFinish() {
        btCode.setText("获取验证码");
        // Resets the counter so the next countdown starts again from 60.
        downTime = 60;
        btCode.setTextColor(getResources().getColor(R.color.color_green));
        btCode.setBackgroundResource(R.drawable.round_green);
        btCode.setEnabled(true);
    }

    @Override
    public void OnCountDownTimer() {
        // Each tick decrements before relabelling, so the first tick shows "59s".
        downTime -= 1;
        btCode.setText("重新获取" + downTime + "s");
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Uses the phone copied in onClick just before, so it must be called after that copy is
        // made.
        params = new RequestParams();
        params.put("captcha.mobile", phone);
        params.put("captcha.type", "password");
        pullpost("captcha/send", params);
    }

    /**
     * 找回密码
     */
    private void find() {
        // Sends both passwords; by this point onClick has already checked that they match.
        params = new RequestParams();
        params.put("user.username", phone);
        params.put("code", code);
        params.put("user.password", pw);
        params.put("user.confirmPassword", pwS);
        post("forget-password/reset", params);
    }

}
