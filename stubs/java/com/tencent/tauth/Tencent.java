// Stand-in for the QQ SDK's com.tencent.tauth.Tencent: login answers as the stand-in QQ account of this phone.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context ctx) {
        return new Tencent();
    }

    /** The phone's QQ account: "standin_account"/"id" in the app's SharedPreferences, else a fixed stand-in id. */
    private static String account(Context ctx) {
        return ctx.getSharedPreferences("standin_account", 0).getString("id", "10001");
    }

    /** Answers on the main looper, as the real SDK does after the QQ app returns. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openid = "qq-" + account(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("openid", openid)
                            .put("access_token", UUID.randomUUID().toString().replace("-", "")).put("expires_in", 7776000));
                } catch (Exception e) {
                    listener.onError(new UiError());
                }
            }
        });
        return 0;
    }

    /** The stand-in hands its answer over directly, so no activity result carries one. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public QQToken getQQToken() {
        return token;
    }
}
