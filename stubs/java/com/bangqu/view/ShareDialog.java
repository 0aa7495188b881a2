// Stand-in for the bangqu library's ShareDialog: hands the page of a ShareBean to WeChat or QQ (or any app that shares text).
package com.bangqu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bangqu.R;
import com.bangqu.bean.ShareBean;

public class ShareDialog extends Dialog {
    private final Context context;
    private ShareBean shareBean;

    public ShareDialog(Context context) {
        super(context, R.style.loadingDialog);
        this.context = context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        String[] names = {"微信好友", "QQ好友", "取消"};
        final String[] packages = {"com.tencent.mm", "com.tencent.mobileqq", null};
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < names.length; i++) {
            final String pkg = packages[i];
            TextView item = new TextView(context);
            item.setText(names[i]);
            item.setTextSize(16);
            item.setTextColor(0xff333333);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, pad, 0, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (pkg != null && shareBean != null) share(pkg);
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        setContentView(layout);
    }

    public void setShare(ShareBean shareBean) {
        this.shareBean = shareBean;
    }

    private void share(String pkg) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareBean.title)
                .putExtra(Intent.EXTRA_TEXT, shareBean.SUMMARY + " " + shareBean.url)
                .setPackage(pkg);
        if (send.resolveActivity(context.getPackageManager()) == null) {
            send = Intent.createChooser(send.setPackage(null), shareBean.title);
        }
        context.startActivity(send);
    }
}
