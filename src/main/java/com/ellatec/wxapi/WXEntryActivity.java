/*
 * Receives WeChat's result for a sign-in request and, on success, turns the returned code into the
 * user's open id, nickname and head image through two chained GET requests. Any failure or
 * rejected reply finishes the activity with Constants.loginForWechatBean left as it was; only the
 * completed chain sets it, then finishes.
 */
package com.ellatec.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.Inteface;
import com.ellatec.bean.LoginForWechatBean;
import com.ellatec.util.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

/**
 * WeChat's answer to a sign-in: the one-time code of a granted SendAuth is exchanged for the open id
 * (sns/oauth2/access_token), then for the nickname and head image (sns/userinfo). They fill
 * Constants.loginForWechatBean, which the resumed LoginActivity or ThirdBoundActivity then uses.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String APP_SECRET = "YOUR_WX_APP_SECRET";
    private IWXAPI api;
    private final AsyncHttpClient http = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // An intent the SDK cannot handle ends the activity at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest result delivered to this reused
        // instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is success; cancelled or denied sign-ins, and responses other than SendAuth,
        // end here.
        if (resp.errCode != 0 || !(resp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        get("sns/oauth2/access_token", new RequestParams("appid", APP_ID, "secret", APP_SECRET,
                "code", ((SendAuth.Resp) resp).code, "grant_type", "authorization_code"), new Reply() {
            @Override
            public void on(JSONObject token) {
                get("sns/userinfo", new RequestParams("access_token", token.getString("access_token"),
                        "openid", token.getString("openid")), new Reply() {
                    @Override
                    public void on(JSONObject user) {
                        LoginForWechatBean bean = new LoginForWechatBean();
                        bean.setOpenID(user.getString("openid"));
                        bean.setNicaName(user.getString("nickname"));
                        bean.setPhoto(user.getString("headimgurl"));
                        Constants.loginForWechatBean = bean;
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Callback for a WeChat reply that passed the open id check in get.
     */
    private interface Reply {
        void on(JSONObject reply);
    }

    /** GETs WeChat's API; a reply with an open id goes on, an error or a failed request ends the sign-in. */
    private void get(String name, RequestParams params, final Reply reply) {
        http.get(Inteface.WEIXIN_API_URL + name, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                JSONObject o = JSON.parseObject(body);
                // Both replies in the chain carry openid, so its absence, as in an error object or
                // a body that parses to null, counts as failure.
                if (o != null && o.getString("openid") != null) reply.on(o);
                else finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                // Network or HTTP errors also close the activity without storing anything.
                finish();
            }
        });
    }
}
