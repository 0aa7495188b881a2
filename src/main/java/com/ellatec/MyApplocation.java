package com.ellatec;

import com.bangqu.base.activity.BangquApplication;
import com.ellatec.bean.LoginBean;
import com.ellatec.util.Constants;
import com.ellatec.util.ObjectUtils;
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
        Constants.loginBean = (LoginBean) ObjectUtils.getObject(this, "loginBean");
    }
}
