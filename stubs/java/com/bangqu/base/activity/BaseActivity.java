// Stand-in for the bangqu library's BaseActivity: template methods, title bar, server requests, Qiniu upload result.
package com.bangqu.base.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bangqu.R;
import com.bangqu.base.Inteface;
import com.bangqu.base.RequestClient;
import com.bangqu.utils.AppManager;
import com.bangqu.utils.QiniuUpload;
import com.bangqu.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import cz.msebera.android.httpclient.Header;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected String TAG;
    protected Bundle savedInstanceState;
    protected Intent intent;
    protected RequestParams params;
    protected FragmentManager fragmentManager;
    protected FragmentTransaction transaction;
    protected TextView tvRight;
    protected View rlBack, rlBg;
    /** The Qiniu upload token of the last "qiniu/uptoken" reply. */
    protected String token;
    protected AsyncHttpClient httpClient = new RequestClient();
    /** Ends an upload in onComplete(url of the uploaded file). */
    protected UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
            if (info.isOK()) onComplete(QiniuUpload.getUrl(key));
            else ToastUtil.showShort(BaseActivity.this, "上传失败");
        }
    };
    private TextView tvTitle;
    private Dialog loadingDialog;

    public abstract void setContentView();

    public abstract void initViews();

    public abstract void initDatas();

    public abstract void setDatas();

    public abstract void setListener();

    public abstract void ResumeDatas();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        TAG = getClass().getSimpleName();
        AppManager.getAppManager().addActivity(this);
        fragmentManager = getSupportFragmentManager();
        setContentView();
        initHead();
        initViews();
        initDatas();
        setDatas();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResumeDatas();
    }

    @Override
    protected void onDestroy() {
        disMiss();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /** Binds the title bar, where the layout has one: back finishes the screen, tvRight reaches onClick. */
    public void initHead() {
        rlBg = findViewById(R.id.rlBg);
        rlBack = findViewById(R.id.rlBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRight = (TextView) findViewById(R.id.tvRight);
        if (rlBack != null) {
            rlBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (tvRight != null) tvRight.setOnClickListener(this);
    }

    public void setTitle(String title) {
        if (tvTitle != null) tvTitle.setText(title);
    }

    public void setRightText(String text) {
        if (tvRight != null) {
            tvRight.setText(text);
            tvRight.setVisibility(View.VISIBLE);
        }
    }

    public void setTopBgColor(int colorRes) {
        if (rlBg != null) rlBg.setBackgroundColor(getResources().getColor(colorRes));
    }

    /** Hook for screens that switch tabs. */
    public void setReplace(int index) {
    }

    public void Jump(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void Jump(Intent intent) {
        startActivity(intent);
    }

    public void Jump(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void show() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.loadingDialog);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!isFinishing() && !loadingDialog.isShowing()) loadingDialog.show();
    }

    public void disMiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /** POSTs the form to BASE_URL + name with the loading dialog up; the reply goes to OnReceive(name, body). */
    public void post(String name, RequestParams params) {
        show();
        send(Inteface.BASE_URL + name, name, params, true);
    }

    /** As post, without the dialog. */
    public void pullpost(String name, RequestParams params) {
        send(Inteface.BASE_URL + name, name, params, false);
    }

    /** As pullpost, against another server; the EasyAPI address is read from Inteface.EASYAPI_URL. */
    public void otherPost(String baseUrl, String name, RequestParams params) {
        send(("https://api.easyapi.com/".equals(baseUrl) ? Inteface.EASYAPI_URL : baseUrl) + name, name, params, false);
    }

    private void send(String url, final String name, RequestParams params, final boolean dialog) {
        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                deliver(name, body, dialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                ToastUtil.showShort(BaseActivity.this, "请检查你的网络状况");
                deliver(name, body, dialog);
            }
        });
    }

    private void deliver(String name, String body, boolean dialog) {
        if (dialog) disMiss();
        if (body == null) body = "";
        if ("qiniu/uptoken".equals(name)) {
            try {
                String t = JSON.parseObject(body).getString("msg");
                if (t != null) token = t;
            } catch (Exception e) {
                // no token in the reply: the last one stays
            }
        }
        OnReceive(name, body);
    }

    /** A reply: name as the request was sent, body never null (empty when the request failed). */
    public void OnReceive(String requestname, String response) {
    }

    /** The URL of a finished Qiniu upload. */
    public void onComplete(String imageurl) {
    }
}
