/*
 * Lets a logged-in user bind or unbind QQ and WeChat accounts. setDatas requests
 * "third-party/mine", and the handler stores that list and marks the bound platforms through
 * setMyBind. A tap records the platform in type. An unbound platform starts a QQ login through the
 * Tencent SDK or a WeChat auth request; a bound one opens a confirm dialog whose confirm callback
 * runs unBind. OnReceive maps the save, delete and mine replies to messages 1, 2 and 3, and a
 * successful bind or unbind flips the flag and re-requests the list.
 */
package com.ellatec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.bean.LoginForQQBean;
import com.ellatec.bean.PublicBean;
import com.ellatec.bean.ThirdPartyBean;
import com.ellatec.dialog.HintDialog;
import com.ellatec.listener.ConfirmListener;
import com.ellatec.util.Constants;
import com.ellatec.util.ObjectUtils;
import com.ellatec.wxapi.WXEntryActivity;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ThirdBoundActivity extends BaseActivity implements ConfirmListener{
    private RelativeLayout rlQQ;
    private RelativeLayout rlWeiXin;
    private TextView tvPhone;
    private TextView tvMyQQ;
    private TextView tvWeiXin;
    private Message msg;
    private Handler handler;
    LoginForQQBean loginForQQBean;
    /**
     * 0 until the first tap, then 1 for QQ or 2 for WeChat; bound, unBind and the dialog text all
     * act on the platform chosen here.
     */
    int type=0;
    boolean qq=false;
    boolean weixin=false;
    /**
     * Null until a "third-party/mine" reply with status "1" is parsed, and platform taps do
     * nothing until then.
     */
    ThirdPartyBean thirdPartyBean;
    String weiopenid;
    /**
     * Openids taken from the server list in setMyBind; unBind sends them as the account to delete.
     */
    String qqopenid;
    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                PublicBean publicBean;
                switch (msg.what) {
                    case 1:
                        // Reply to bound ("third-party/save").
                        publicBean=JSONObject.parseObject(msg.obj.toString(),PublicBean.class);
                        if(publicBean!=null){
                            if(publicBean.getStatus().equals("1")){
                                ToastUtil.showShort(ThirdBoundActivity.this,publicBean.getMsg());
                                if(type==1){
                                    qq=true;
                                    tvMyQQ.setText("已绑定");
                                    // Re-fetching the list lets setMyBind pick up the new openid
                                    // that a later unbind needs.
                                    getBindService();
                                }else if(type==2){
                                    weixin=true;
                                    tvWeiXin.setText("已绑定");
                                    getBindService();
                                }
                                // The list saved here is the one held before the refresh, which
                                // case 3 overwrites when it arrives.
                                ObjectUtils.saveObject(ThirdBoundActivity.this,"thirdPartyBean",thirdPartyBean);

                            }else {
                                // a rejected bind keeps the pending WeChat login
                                ToastUtil.showShort(ThirdBoundActivity.this,publicBean.getMsg());
                                break;
                            }

                        }else {
                            ToastUtil.showShort(ThirdBoundActivity.this,"绑定失败");
                        }
                        // Clearing the WeChat login stops ResumeDatas from binding it again on the
                        // next resume.
                        Constants.loginForWechatBean=null;
                        break;
                    case 2:
                        // Reply to unBind ("third-party/delete").
                        PublicBean pu=JSONObject.parseObject(msg.obj.toString(),PublicBean.class);
                        if(pu!=null){
                            if(pu.getStatus().equals("1")){
                                ToastUtil.showShort(ThirdBoundActivity.this,pu.getMsg());
                                if(type==1){
                                    qq=false;
                                    // setMyBind only ever marks platforms as bound, so the unbound
                                    // text has to be set here.
                                    tvMyQQ.setText("未绑定");
                                    getBindService();
                                }else if(type==2){
                                    weixin=false;
                                    tvWeiXin.setText("未绑定");
                                    getBindService();
                                }
                                ObjectUtils.saveObject(ThirdBoundActivity.this,"thirdPartyBean",thirdPartyBean);
                            }else {
                                ToastUtil.showShort(ThirdBoundActivity.this,pu.getMsg());
                            }

                        }else {
                            ToastUtil.showShort(ThirdBoundActivity.this,"解绑失败");
                        }
                        break;
                    case 3:
                        // Reply to getBindService; it is saved and read back by setMyBind only on
                        // status "1".
                        thirdPartyBean=JSONObject.parseObject(msg.obj.toString(),ThirdPartyBean.class);
                        if(thirdPartyBean!=null){
                            if(thirdPartyBean.getStatus().equals("1")){
                                ObjectUtils.saveObject(ThirdBoundActivity.this,"thirdPartyBean",thirdPartyBean);
                                setMyBind();
                            }
                        }
                        break;

                }
            }

            ;

        };
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_three_bound);
        initHandler();
    }

    @Override
    public void initViews() {
        rlQQ = (RelativeLayout) findViewById(R.id.rlQQ);
        rlWeiXin = (RelativeLayout) findViewById(R.id.rlWeiXin);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvMyQQ = (TextView) findViewById(R.id.tvMyQQ);
        tvWeiXin = (TextView) findViewById(R.id.tvWeiXin);
    }

    @Override
    public void initDatas() {
        setTitle("社交账号绑定");
        initQQ();
    }

    @Override
    public void setDatas() {
        // Without a login no list is fetched, so thirdPartyBean stays null and taps send the user
        // to LoginActivity.
        if(Constants.loginBean!=null) {
            tvPhone.setText(Constants.loginBean.getUser().getUsername());
            getBindService();
        }else {
            tvPhone.setText("您还没有登录");
        }
    }
    private void setMyBind(){
        // Reads the list back from storage instead of using the parsed field directly; a null
        // result leaves flags and texts unchanged.
        thirdPartyBean= (ThirdPartyBean) ObjectUtils.getObject(this,"thirdPartyBean");
 if(thirdPartyBean!=null) {
     // Platforms other than "weixin" and "qq" are ignored, and nothing here resets a flag to
     // false.
     for (ThirdPartyBean.ThirdPartiesBean thirdPartiesBean : thirdPartyBean.getThirdParties()) {
         if (thirdPartiesBean.getPlatform().equals("weixin")) {
             tvWeiXin.setText("已绑定");
             weixin = true;
             weiopenid=thirdPartiesBean.getUsername();
         } else if (thirdPartiesBean.getPlatform().equals("qq")) {
             tvMyQQ.setText("已绑定");
             qq = true;
             qqopenid=thirdPartiesBean.getUsername();
         }
     }
 }
    }

    @Override
    public void setListener() {
        rlQQ.setOnClickListener(this);
        rlWeiXin.setOnClickListener(this);

    }

    /**
     * The WeChat login arrives through Constants.loginForWechatBean when this screen resumes. It
     * is bound only while WeChat is still unbound and the last tap was WeChat's (type 2).
     */
    @Override
    public void ResumeDatas() {
        if(!weixin && type==2){
            if(Constants.loginForWechatBean!=null) {
                bound();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlQQ:
                if (Constants.loginBean == null) {
                    Jump(LoginActivity.class);
                } else {
                    if(thirdPartyBean!=null) {
                        type = 1;
                        if (!qq) {
                            // The QQ result reaches mListener through onActivityResult, which
                            // forwards it to the Tencent SDK.
                            mTencent.login(this, "all", mListener);
                        } else {
                            NormalDialogStyleOne();
                        }
                    }
                }


                break;
            case R.id.rlWeiXin:

                if (Constants.loginBean == null) {
                    Jump(LoginActivity.class);

                } else {
                    if(thirdPartyBean!=null) {
                        type = 2;
                        if (!weixin) {
                            // The WeChat result does not come back here; it arrives as
                            // Constants.loginForWechatBean and is bound when ResumeDatas next
                            // runs.
                            wxLogin(this);
                        } else {
                            NormalDialogStyleOne();
                        }
                    }
                }
                break;

        }

    }

    /**
     * Needs Constants.loginBean to be set; setDatas checks this before its call.
     */
    private void getBindService() {
        params=new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        pullpost("third-party/mine", params);
    }

    private class LogInListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            // The QQ response object's string form is parsed as JSON; bound then reads its openid
            // because type is 1.
            loginForQQBean= JSONObject.parseObject(o.toString(),LoginForQQBean.class);
            bound();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(ThirdBoundActivity.this, "授权出错！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(ThirdBoundActivity.this, "授权取消！", Toast.LENGTH_LONG).show();
        }
    }

    private void NormalDialogStyleOne() {
        String msg="";

        // Any type other than 1 produces the WeChat wording.
        if(type==1){
            msg="解绑QQ";
        }else {
            msg="解绑微信";
        }
        // The dialog reports the user's choice back through confirm, since this activity is passed
        // as its listener.
        final HintDialog hintDialog = new HintDialog(ThirdBoundActivity.this, this, "是否"+msg, "取消", "确定");
        hintDialog.show();
    }
    private void unBind(){
        params=new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        // The openid is null if the last server list did not contain that platform.
        if(type==1){
            params.put("thirdParty.platform", "qq");
            params.put("thirdParty.username", qqopenid);
        }else if(type==2){
            params.put("thirdParty.platform", "weixin");
            params.put("thirdParty.username", weiopenid);
        }
        post("third-party/delete", params);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
    }

    private void bound() {
        params=new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        // QQ needs loginForQQBean from onComplete; for WeChat, ResumeDatas has already checked
        // that Constants.loginForWechatBean is non-null.
        if(type==1){
            params.put("thirdParty.username", loginForQQBean.getOpenid());
            params.put("thirdParty.platform", "qq");
        }else if(type==2){
            params.put("thirdParty.username", Constants.loginForWechatBean.getOpenID());
            params.put("thirdParty.platform", "weixin");
        }
        post("third-party/save", params);
    }
    @Override
    public void OnReceive(String requestname, String response) {
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("third-party/save")) {
            msg.what = 1;

        } else if (requestname.equals("third-party/delete")) {
            msg.what = 2;
        } else if (requestname.equals("third-party/mine")) {
            msg.what = 3;
        }

        // Request names other than the three above leave what at 0, which the handler ignores.
        handler.sendMessage(msg);
    }

    public static IWXAPI api;
   /**
    * The IWXAPI is created once and kept in a static field, so later calls from any instance reuse
    * it.
    */
   public  static void wxLogin(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, WXEntryActivity.APP_ID, true);

        }

        // Without WeChat installed only a toast is shown and no auth request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您手机中没有安装微信", Toast.LENGTH_SHORT).show();
        } else {
            api.registerApp(WXEntryActivity.APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        }
    }
    private LogInListener mListener;
    private Tencent mTencent;

    private void initQQ() {

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        mListener = new LogInListener();
    }

    @Override
    public void confirm(int type, boolean confirmed) {
        if(confirmed){
            unBind();
        }
    }
}
