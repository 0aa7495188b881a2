// Stand-in for the bangqu library's FooterView: the load-more footer of XRefreshView lists, shown while a page loads.
package com.bangqu.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IFooterCallBack;

public class FooterView extends LinearLayout implements IFooterCallBack {
    private final LinearLayout box;

    public FooterView(Context context) {
        super(context);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER);
        box.setPadding(0, size / 2, 0, size / 2);
        box.addView(new ProgressBar(context), new LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setTextColor(0xff999999);
        text.setPadding(size / 3, 0, 0, 0);
        text.setText("正在加载...");
        box.addView(text);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        onStateFinish();
    }

    @Override
    public void onStateRefreshing() {
        box.setVisibility(VISIBLE);
    }

    @Override
    public void onStateFinish() {
        box.setVisibility(GONE);
    }
}
