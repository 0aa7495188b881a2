/*
 * A non-cancelable progress dialog whose text is driven through its Handler. A message with what 1
 * replaces the text with a fixed prefix followed by msg.obj. disDialog hides the dialog and puts
 * the text back to zero percent, so the next showing starts from zero.
 */
package com.ellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ellatec.R;

/**
 * Download progress; callers post what=1 with the percent text to getHandler().
 */
public class DownProgressDialog extends Dialog {
    private TextView tvProgress;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so
     * messages are handled there; codes other than 1 are ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                tvProgress.setText("正在下载 " + msg.obj);
            }
        }
    };

    public DownProgressDialog(Context context) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.own_dialog_downprogress);
        tvProgress = (TextView) findViewById(R.id.tvDownProgress);
        // Neither the back key nor an outside touch closes it; only disDialog or dismiss does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void disDialog() {
        if (isShowing()) {
            dismiss();
        }
        // The reset runs even when the dialog was not showing.
        tvProgress.setText("正在下载 0%");
    }

    public Handler getHandler() {
        return handler;
    }
}
