package com.ellatec;

import com.alibaba.fastjson.JSON;
import com.bangqu.base.activity.BangquApplication;
import com.ellatec.bean.LoginBean;
import com.ellatec.util.Constants;
import com.ellatec.util.ObjectUtils;
import com.ellatec.util.SharedUtils;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: screen size (BangquApplication) and LitePal's context, the image loader,
 * push, and the sign-in saved by the last session.
 */
public class MyApplocation extends BangquApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        PushManager.getInstance().initialize(this);
        LoginBean saved = (LoginBean) ObjectUtils.getObject(this, "loginBean");
        // A sign-in that kept only its reply (SMS code, a bound phone) is restored from that.
        String info = SharedUtils.getString(this, "loginInfo");
        Constants.loginBean = saved != null || info.isEmpty() ? saved : JSON.parseObject(info, LoginBean.class);
    }
}
