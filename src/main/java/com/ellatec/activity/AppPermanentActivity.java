/*
 * Shows device-specific images from the server in a pager and lets the user confirm, cancel or
 * open system settings. setDatas posts the OS name, version, model and brand to
 * "persistent/check". OnReceive hands the reply to the Handler, which fills the shared list and
 * refreshes the pager adapter. The isSetting extra read in initDatas decides whether confirming or
 * cancelling also opens MyInfoActivity.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.adapter.ApplyAdapter;
import com.ellatec.bean.PersistentCheckBean;
import com.ellatec.util.SharedUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class AppPermanentActivity extends BaseActivity {

    private Button btOk;
    private Button btCancle;
    private Button btSetting;
    private ViewPager viewpagerSetting;

    ApplyAdapter applyAdapter;
    List<String> list = new ArrayList<>();

    private Handler handler;
    private Message msg;
    PersistentCheckBean persistentCheckBean;
    boolean isSetting;

    private void assignViews() {
        btOk = (Button) findViewById(R.id.btOk);
        btCancle = (Button) findViewById(R.id.btCancle);
        btSetting = (Button) findViewById(R.id.btSetting);
        viewpagerSetting = (ViewPager) findViewById(R.id.viewpagerSetting);
    }

    @Override
    public void onClick(View view) {
        // btOk stores the permanent flag only when isSetting is false, while btCancle always
        // stores it. Unless isSetting is set, both open MyInfoActivity with fromLogin=true, and
        // both finish this screen.
        switch (view.getId()) {
            case R.id.btOk:
                if (!isSetting) {
                    SharedUtils.setPermanent(this, true);
                    intent = new Intent(this, MyInfoActivity.class);
                    intent.putExtra("fromLogin", true);
                    Jump(intent);
                }
                finish();
                break;
            case R.id.btCancle:
                SharedUtils.setPermanent(this, true);
                if (!isSetting) {
                    intent = new Intent(this, MyInfoActivity.class);
                    intent.putExtra("fromLogin", true);
                    Jump(intent);
                }
                finish();
                break;
            case R.id.btSetting:
                // Opening settings does not finish this screen, so the user returns here
                // afterwards.
                intent = new Intent(Settings.ACTION_SETTINGS);
                Jump(intent);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_apppermanent);
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
    }

    @Override
    public void initDatas() {
        isSetting = getIntent().getBooleanExtra("isSetting", false);
        // The adapter holds the same list the Handler later fills, so notifyDataSetChanged is
        // enough to show the images.
        applyAdapter = new ApplyAdapter(list, this);
        viewpagerSetting.setAdapter(applyAdapter);
    }

    @Override
    public void setDatas() {
        params = new RequestParams();
        params.put("query.osName", "Android");
        params.put("query.osVersion", Build.VERSION.RELEASE);
        params.put("query.mobileModel", Build.MODEL);
        params.put("query.mobileBrand", Build.BRAND);
        post("persistent/check", params);
    }

    @Override
    public void setListener() {
        btOk.setOnClickListener(this);
        btCancle.setOnClickListener(this);
        btSetting.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void OnReceive(String requestname, String response) {
        // A reply to any other request keeps what=0, which the Handler ignores.
        msg = new Message();
        if (requestname.equals("persistent/check")) {
            msg.what = 1;
        }
        msg.obj = response;
        handler.sendMessage(msg);
    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        persistentCheckBean = JSONObject.parseObject(msg.obj.toString(), PersistentCheckBean.class);
                        // The reply needs status "1" and a non-null eeg; anything else leaves the
                        // pager empty.
                        if (persistentCheckBean != null && persistentCheckBean.getStatus().equals("1") && persistentCheckBean.getEeg() != null) {
                            String s = persistentCheckBean.getEeg().getImgs();
                            if (!StringUtil.isBlank(s)) {
                                // Drop the trailing separator before splitting
                                s = s.substring(0, s.length() - 1);
                                // Example of the trim above: "a,b," becomes "a,b" before it goes
                                // to getList with a comma separator.
                                list.addAll(StringUtil.getList(s, ","));
                                applyAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            }
        };
    }

}
