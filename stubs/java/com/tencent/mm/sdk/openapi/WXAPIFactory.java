// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: WeChat answers a sign-in as the
// stand-in account of this phone by starting the app's <package>.wxapi.WXEntryActivity with a one-time code,
// "<openid>.<nonce>", that the backend stand-in's WeChat API (sns/...) takes.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static final String CODE = "_wxapi_sendauth_resp_code", ERR = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        final Context ctx = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean registerApp(String id) {
                return true;
            }

            /** The phone's WeChat account: "standin_account"/"id" in the app's SharedPreferences, else a fixed id. */
            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req)) return false;
                String openid = "weixin-" + ctx.getSharedPreferences("standin_account", 0).getString("id", "10001");
                ctx.startActivity(new Intent().setClassName(ctx, ctx.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(ERR, 0)
                        .putExtra(CODE, openid + "." + Long.toHexString(System.nanoTime())));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(CODE)) return false;
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(ERR, -1);
                resp.code = intent.getStringExtra(CODE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
