/*
 * Shows two labelled options from own_dialog_choice and reports which was tapped together with the
 * caller's type tag, so one ConfirmListener can serve several such dialogs; any tap dismisses.
 */
package com.ellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ellatec.R;
import com.ellatec.listener.ConfirmListener;

/**
 * Two choices; the first reports confirm(type, true), the second confirm(type, false).
 */
public class SexDialog extends Dialog implements View.OnClickListener {
    private ConfirmListener listener;
    private int type;

    public SexDialog(Context context, ConfirmListener listener, String first, String second, int type) {
        super(context, R.style.loadingDialog);
        this.listener = listener;
        this.type = type;
        setContentView(R.layout.own_dialog_choice);
        TextView tvFirst = (TextView) findViewById(R.id.tvFirst), tvSecond = (TextView) findViewById(R.id.tvSecond);
        tvFirst.setText(first);
        tvSecond.setText(second);
        tvFirst.setOnClickListener(this);
        tvSecond.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Any view other than tvFirst counts as the second choice; only the two text views use
            // this click listener, so that means tvSecond.
            listener.confirm(type, v.getId() == R.id.tvFirst);
        }
        dismiss();
    }
}
