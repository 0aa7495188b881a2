// Stand-in for the QQ SDK's com.tencent.connect.UserInfo: the profile of the stand-in QQ account.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    public UserInfo(Context ctx, QQToken token) {
    }

    /** Answers on the main looper like the real SDK's network call. */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("msg", "").put("nickname", "QQ用户")
                            .put("gender", "男").put("figureurl", "").put("figureurl_qq_2", ""));
                } catch (Exception e) {
                    listener.onError(new UiError());
                }
            }
        });
    }
}
