package com.ellatec.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ellatec.bean.LoginForWechatBean;
import com.ellatec.util.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a sign-in: a granted SendAuth fills Constants.loginForWechatBean, which the
 * resumed LoginActivity or ThirdBoundActivity then uses.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == 0 && resp instanceof SendAuth.Resp) {
            String code = ((SendAuth.Resp) resp).code;
            // With no WeChat server to exchange the code for the user info, the stand-in's code
            // "wx-<openid>" carries the openid; the nickname is WeChat's default and no photo.
            LoginForWechatBean bean = new LoginForWechatBean();
            bean.setOpenID(code.startsWith("wx-") ? code.substring(3) : code);
            bean.setNicaName("微信用户");
            bean.setPhoto("");
            Constants.loginForWechatBean = bean;
        }
        finish();
    }
}
