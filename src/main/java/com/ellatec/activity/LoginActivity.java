/*
 * Runs the password login screen together with the WeChat and QQ third-party logins offered on it.
 * The login button and the keyboard done key go through onClick, which checks the input and posts
 * user/login. The third-party paths put a platform name and openid into logintype and username,
 * and bindSign then posts third-party/login. Every server reply arrives in OnReceive and is handed
 * to the handler as a Message: what 3 handles the password reply and what 4 the third-party reply.
 * On success the login bean is stored in Constants and on disk, and the needback extra decides
 * whether MainActivity opens before this screen finishes.
 */
package com.ellatec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.Inteface;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.bean.LoginBean;
import com.ellatec.bean.LoginForQQBean;
import com.ellatec.util.Constants;
import com.ellatec.util.KeyBoardUtil;
import com.ellatec.util.ObjectUtils;
import com.ellatec.util.SharedUtils;
import com.ellatec.wxapi.WXEntryActivity;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private EditText etPhone;
    private EditText etCode;
    private Button btLogin;
    private TextView tvForget;
    private TextView tvCodeLogin;
    private TextView tvTcp;
    private LinearLayout llImag;
    private ImageView ivWx;
    private ImageView ivQQ;
    private ImageView ivWb;

    /**
     * Hold the values last read from the input fields. onClick and ResumeDatas set them, and after
     * a successful password login they are saved as the stored user name and password.
     */
    String phone = "";
    String code = "";
    private Handler handler;
    private Message msg;
    /**
     * Read from the intent extra in setDatas. When true, a successful login only finishes this
     * screen and so returns to the caller, instead of opening MainActivity.
     */
    boolean needback;
    private Tencent mTencent;
    /**
     * logintype, username, nicname and photo describe the pending third-party account. bindSign
     * sends the first two, and the unbound branch of handler case 4 forwards all four to
     * BondPhoneActivity.
     */
    String logintype;
    String username;
    String nicname;
    String photo;
    private LogInListener mListener;
    private UserInfo userInfo;
    LoginForQQBean loginForQQBean;
    /**
     * @用途：初始化控件
     */
    private void assignViews() {
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        btLogin = (Button) findViewById(R.id.btLogin);
        tvForget = (TextView) findViewById(R.id.tvForget);
        tvCodeLogin  = (TextView) findViewById(R.id.tvCodeLogin);
    }
    /**
     * @用途：初始化控件
     */
    private void assignView() {
        tvTcp  = (TextView) findViewById(R.id.tvTcp);
        llImag = (LinearLayout) findViewById(R.id.llImag);
        ivWx = (ImageView) findViewById(R.id.ivWx);
        ivQQ = (ImageView) findViewById(R.id.ivQQ);
        ivWb = (ImageView) findViewById(R.id.ivWb);
    }
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);
        // The handler is created here because the text watchers and OnReceive post to it, so it
        // must exist before either can fire.
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
        assignView();
    }

    @Override
    public void initDatas() {
        setTitle("帐号密码登录");
        setRightText("注册");
        // The login button starts disabled and dimmed to 70% alpha. It is enabled when the
        // password field changes or when ResumeDatas fills in a saved password.
        btLogin.setEnabled(false);
        btLogin.setAlpha(0.7f);
    }

    @Override
    public void setDatas() {
        needback = getIntent().getBooleanExtra("needback",false);
        // qqLogin and onActivityResult use mTencent and mListener, so they depend on this having
        // run first.
        initQQ();
    }

    @Override
    public void setListener() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The number is checked only when it is exactly 11 characters long, so a 10 or 12
                // character entry passes silently here. onClick checks it again before logging in.
                if (s != null && s.toString().length() == 11) {
                    String number = s.toString();
                    if (!StringUtil.isMobile(number)) {
                        // Message 2 shows the wrong-number toast and clears the cached phone
                        // string, but it leaves the text in the field unchanged.
                        handler.sendEmptyMessage(2);
                    }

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

                // Any edit to the password field, including deleting it to empty, enables the
                // button. Blank passwords are instead caught in onClick.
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
        btLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvCodeLogin.setOnClickListener(this);
        tvTcp.setOnClickListener(this);

        ivWx.setOnClickListener(this);
        ivQQ.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btLogin:
                phone = etPhone.getText().toString();
                code = etCode.getText().toString();
                // The checks run in order, and the first failure shows its toast and stops: blank
                // phone, then an invalid mobile number, then a blank password. Only input that
                // passes all three reaches login().
                if (StringUtil.isBlank(phone)) {
                    ToastUtil.showShort(this, "请输入手机号码");
                } else if (!StringUtil.isMobile(phone)) {
                    ToastUtil.showShort(this, "请输入正确手机号码");
                } else if (StringUtil.isBlank(code)) {
                    ToastUtil.showShort(this, "请输入密码");
                }else {
                    login();
                }
                break;
            case R.id.tvForget://忘记密码
                Jump(ForgetPwActivity.class);
                break;
            case R.id.tvCodeLogin://验证码登录
                // Switching to code login passes needback along so the target screen keeps the
                // same return behaviour, then finishes this screen.
                intent = new Intent(this,LoginCodeActivity.class);
                intent.putExtra("needback",needback);
                Jump(intent);
                finish();
                break;
            case R.id.tvTcp://注册协议
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("title","注册协议");
                // The agreement page address is built from the shared base URL plus
                // info/agreement.
                intent.putExtra("url", Inteface.BASE_URL+"info/agreement");
                Jump(intent);
                break;
            case R.id.ivWx://微信登录
                wxLogin(this);
                break;
            case R.id.ivQQ://qq登录
                qqLogin();
                break;
            case R.id.tvRight:
                Jump(RegisterActivity.class);
                break;
        }
    }

    @Override
    public void ResumeDatas() {
        // Fills the fields from the saved credentials. When a password is restored, the cursor is
        // placed at its end and the button is enabled, because setText alone may not be counted as
        // user input here.
        phone = SharedUtils.getUserName(this);
        code  = SharedUtils.getUserPwd(this);
        if (!StringUtil.isBlank(phone)) {
            etPhone.setText(phone);
        }
        if (!StringUtil.isBlank(code)) {
            etCode.setText(code);
            etCode.setSelection(code.length());
            btLogin.setEnabled(true);
            btLogin.setAlpha(1.0f);
        }
        // A WeChat result left in Constants.loginForWechatBean is turned into a third-party login.
        // bindSign clears the bean, so a later resume does not send it again.
        if (Constants.loginForWechatBean != null){
            try {
                logintype = "weixin";
                username = Constants.loginForWechatBean.getOpenID();
                nicname  = Constants.loginForWechatBean.getNicaName();
                photo    = Constants.loginForWechatBean.getPhoto();
                bindSign();
            }catch (Exception e){
                e.printStackTrace();
                ToastUtil.showShort(this,"微信申请登录失败");
            }
        }
    }

    private void initHandler() {
        // A Handler made with no arguments runs on the looper of the thread that creates it. UI
        // updates triggered by server replies therefore happen on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 1://验证码
                        KeyBoardUtil.setKetBoard(etCode);
                        break;
                    case 2://手机错误
                        ToastUtil.showShort(LoginActivity.this, "请输入正确手机号码");
                        phone = "";
                        break;
                    case 3:
                        LoginBean loginBean = JSONObject.parseObject(msg.obj.toString(), LoginBean.class);
                        if (loginBean != null) {
                            ToastUtil.showShort(LoginActivity.this, loginBean.getMsg());
                            // A status of "1" means success. Any other status only shows the
                            // server's message, and the user stays on this screen.
                            if (loginBean.getStatus().equals("1")) {
                                Constants.loginBean = loginBean;
                                // The raw JSON is kept in shared preferences and the parsed bean
                                // is serialized under the key loginBean, so the session can be
                                // restored without logging in again.
                                SharedUtils.setLoginInfo(LoginActivity.this,msg.obj.toString());
                                ObjectUtils.saveObject(LoginActivity.this,"loginBean",loginBean);
                                // The phone number and password saved here are what ResumeDatas
                                // fills back into the fields next time.
                                SharedUtils.setUserNamePwd(LoginActivity.this,phone, code);
                                if (!needback) {
                                    Jump(MainActivity.class);
                                }
                                finish();
                            }
                        }
                        break;
                    case 4:
                        LoginBean lb = JSONObject.parseObject(msg.obj.toString(), LoginBean.class);
                        if (lb != null) {
                            ToastUtil.showShort(LoginActivity.this, lb.getMsg());
                            if (lb.getStatus().equals("1")) {
                                LogUtils.e(TAG, lb.isBind() ? "已绑定" : "未绑定");
                                // An account that is already bound is stored the same way as a
                                // password login. Its credentials are not saved, because no
                                // password was entered.
                                if (lb.isBind()) {//已绑定
                                    Constants.loginBean = lb;
                                    ObjectUtils.saveObject(LoginActivity.this,"loginBean",lb);
                                    SharedUtils.setLoginInfo(LoginActivity.this,msg.obj.toString());
                                    if (!needback) {
                                        Jump(MainActivity.class);
                                    }
                                    finish();
                                } else {//未绑定
                                    // An unbound account is sent to BondPhoneActivity with the
                                    // platform, openid, nickname, photo and needback. This screen
                                    // is not finished in that case.
                                    intent = new Intent(LoginActivity.this, BondPhoneActivity.class);
                                    intent.putExtra("needback",needback);
                                    intent.putExtra("type",logintype);
                                    intent.putExtra("username",username);
                                    intent.putExtra("nickname",nicname);
                                    intent.putExtra("photo",photo);
                                    Jump(intent);
                                }
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Pressing done on the password field behaves like tapping the login button, so it goes
        // through the same checks.
        if (actionId == EditorInfo.IME_ACTION_DONE && v.getId() == etCode.getId()) {
            onClick(btLogin);
        }
        // Returning false lets the keyboard still carry out its default done action.
        return false;
    }

    @Override
    public void OnReceive(String requestname, String response) {
        // A new Message is made for each reply because a message that has been sent belongs to the
        // queue until it is handled.
        msg = new Message();
        msg.obj = response;
        // A request name that matches neither branch leaves what at 0, and the handler has no case
        // for 0, so that reply is ignored.
        if (requestname.equals("user/login")) {
            msg.what = 3;
        } else if (requestname.equals("third-party/login")) {
            msg.what = 4;
        }
        handler.sendMessage(msg);
    }

    private void login() {
        params = new RequestParams();
        params.put("user.username", phone);
        params.put("user.password", code);
        params.put("user.clientId", Constants.Clientid);
        post("user/login", params);
    }

    private void bindSign() {
        params = new RequestParams();
        params.put("thirdParty.platform", logintype);
        params.put("thirdParty.username", username);
        // Unlike login(), the client id is added only when it is not blank.
        if (!StringUtil.isBlank(Constants.Clientid))
            params.put("user.clientId", Constants.Clientid);
        post("third-party/login", params);
        // The WeChat bean is cleared after posting so that ResumeDatas will not post the same
        // login twice.
        Constants.loginForWechatBean = null;
    }

    //微信
    public IWXAPI api;

    public void wxLogin(Context context){
        // The API object is created once and reused on later taps.
        if(api==null){
            api = WXAPIFactory.createWXAPI(context, WXEntryActivity.APP_ID, true);
        }
        // If WeChat is not installed, a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您手机中没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(WXEntryActivity.APP_ID);

        SendAuth.Req req = new SendAuth.Req();
        // Asks for the scope that allows the user's profile to be read.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
        // logintype is set after the request goes out. The openid and profile are read later in
        // ResumeDatas from Constants.loginForWechatBean.
        logintype = "weixin";
    }
    //qq登陆
    private void qqLogin() {
        // Clearing any pending WeChat result stops ResumeDatas from posting it while the QQ flow
        // is running.
        Constants.loginForWechatBean = null;
        mTencent.login(this,"all",mListener);
    }
    private void initQQ() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
        mListener = new LogInListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ SDK request codes: login (11101) and app bar (10102)
        if(requestCode == 11101 || requestCode == 10102)
        {
            // Hands the QQ result to the SDK, which then calls back into mListener.
            Tencent.onActivityResultData(requestCode,resultCode,data,mListener);
        }

    }
    private class LogInListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            // A null result, a parse failure and a missing openid all lead to the same failure
            // toast.
            if(o == null){
                ToastUtil.showShort(LoginActivity.this,"QQ申请登录失败");
                return;
            }
            try {
                loginForQQBean = JSONObject.parseObject(o.toString(),LoginForQQBean.class);
                if(loginForQQBean == null || StringUtil.isBlank(loginForQQBean.getOpenid())){
                    ToastUtil.showShort(LoginActivity.this,"QQ申请登录失败");
                    return;
                }
                logintype = "qq";
                username = loginForQQBean.getOpenid();
                mTencent.setOpenId(username);
                // The openid and token are stored on mTencent so that getQQInfo can build UserInfo
                // from mTencent.getQQToken(). The expiry is turned into a string by joining it to
                // "".
                mTencent.setAccessToken(loginForQQBean.getAccess_token(), "" + loginForQQBean.getExpires_in());
                getQQInfo();
            } catch (Exception e) {
                ToastUtil.showShort(LoginActivity.this,"QQ申请登录失败");
                e.printStackTrace();
            }

        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(LoginActivity.this,"授权出错！",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this,"授权取消！",Toast.LENGTH_LONG).show();

        }
    }
    private void getQQInfo() {
        userInfo = new UserInfo(this,mTencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() { //下面是获取用户昵称 和用户信息
            @Override
            public void onComplete(Object o) {
                Log.e(TAG,"用户信息"+o.toString());
                // Once the profile request completes, the QQ openid held in username is posted
                // through bindSign. The profile itself is only logged.
                bindSign();
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

}
