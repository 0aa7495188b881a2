// Stand-in for the bangqu library's HeaderLoadingView: the pull-to-refresh header of XRefreshView.
package com.bangqu.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

public class HeaderLoadingView extends LinearLayout implements IHeaderCallBack {
    private final ProgressBar progress;
    private final TextView text;

    public HeaderLoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(size, size));
        text = new TextView(context);
        text.setTextColor(0xff999999);
        text.setPadding(size / 3, 0, 0, 0);
        addView(text);
        onStateNormal();
    }

    @Override
    public void onStateNormal() {
        progress.setVisibility(GONE);
        text.setText("下拉刷新");
    }

    @Override
    public void onStateReady() {
        text.setText("松开刷新");
    }

    @Override
    public void onStateRefreshing() {
        progress.setVisibility(VISIBLE);
        text.setText("正在刷新...");
    }

    @Override
    public void onStateFinish() {
        progress.setVisibility(GONE);
        text.setText("刷新完成");
    }
}
