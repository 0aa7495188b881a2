// Stand-in for the bangqu library's BaseFragment: template methods, title bar, server requests, Qiniu upload result.
package com.bangqu.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bangqu.R;
import com.bangqu.base.Inteface;
import com.bangqu.base.RequestClient;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.QiniuUpload;
import com.bangqu.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import cz.msebera.android.httpclient.Header;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected String TAG = getClass().getSimpleName();
    protected Intent intent;
    protected RequestParams params;
    /** The inflated layout_2. */
    protected View view;
    protected int layout_2;
    /** Ends an upload in onComplete(url of the uploaded file). */
    protected UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
            if (info.isOK()) onComplete(QiniuUpload.getUrl(key));
            else if (getActivity() != null) ToastUtil.showShort(getActivity(), "上传失败");
        }
    };
    private final AsyncHttpClient httpClient = new RequestClient();
    private View rlBg, flRight, ivMsg;
    private TextView tvTitle, tvRight;
    private ImageView ivLeft, ivRight;

    public abstract void setContentView();

    public abstract void initViews();

    public abstract void initDatas();

    public abstract void setDatas();

    public abstract void setListener();

    public abstract void ResumeDatas();

    public abstract void Receive(String requestname, String response);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView();
        view = inflater.inflate(layout_2, container, false);
        rlBg = view.findViewById(R.id.rlBg);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvRight = (TextView) view.findViewById(R.id.tvRight);
        flRight = view.findViewById(R.id.flRight);
        ivRight = (ImageView) view.findViewById(R.id.ivRight);
        ivMsg = view.findViewById(R.id.ivMsg);
        ivLeft = (ImageView) view.findViewById(R.id.ivLeft);
        // a tab's title bar has nothing to go back to
        View back = view.findViewById(R.id.rlBack);
        if (back != null) back.setVisibility(View.GONE);
        for (View v : new View[]{tvRight, flRight, ivLeft}) {
            if (v != null) v.setOnClickListener(this);
        }
        initViews();
        initDatas();
        setDatas();
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ResumeDatas();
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

    public void setRighResource(int drawableRes) {
        if (flRight != null && ivRight != null) {
            ivRight.setImageResource(drawableRes);
            flRight.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftResource(int drawableRes) {
        if (ivLeft != null) {
            ivLeft.setImageResource(drawableRes);
            ivLeft.setVisibility(View.VISIBLE);
        }
    }

    public void setTopBgColor(int colorRes) {
        if (rlBg != null) rlBg.setBackgroundColor(getResources().getColor(colorRes));
    }

    /** Shows or hides the unread badge on flRight. */
    public void setMsgShow(boolean show) {
        if (ivMsg != null) ivMsg.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void Jump(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void Jump(Intent intent) {
        startActivity(intent);
    }

    /** Started from this fragment, so its onActivityResult gets the result. */
    public void Jump(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** POSTs the form to BASE_URL + name with the activity's loading dialog up; the reply goes to Receive(name, body). */
    public void post(String name, RequestParams params) {
        boolean dialog = getActivity() instanceof BaseActivity;
        if (dialog) ((BaseActivity) getActivity()).show();
        send(name, params, dialog);
    }

    /** As post, without the dialog. */
    public void pullpost(String name, RequestParams params) {
        send(name, params, false);
    }

    private void send(final String name, RequestParams params, final boolean dialog) {
        httpClient.post(Inteface.BASE_URL + name, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                deliver(name, body, dialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                if (getActivity() != null) ToastUtil.showShort(getActivity(), "请检查你的网络状况");
                deliver(name, body, dialog);
            }
        });
    }

    private void deliver(String name, String body, boolean dialog) {
        if (dialog && getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).disMiss();
        // a fragment that has left its activity has no views to show the reply in
        if (isAdded()) Receive(name, body == null ? "" : body);
    }

    /** The URL of a finished Qiniu upload. */
    public void onComplete(String imageurl) {
    }
}
