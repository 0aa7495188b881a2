package com.ellatec.dialog;

import android.content.Context;

import com.ellatec.listener.HintListener;

/**
 * Shown when a paused treatment has waited too long; its button ends the treatment through
 * hintlistener(1).
 */
public class TreatCanclDialog extends NoticeDialog {
    public TreatCanclDialog(Context context, final HintListener hintListener) {
        super(context, "暂停时间过长，本次调理已取消", "确定", new SureClickListener() {
            @Override
            public void onSureClick() {
                hintListener.hintlistener(1);
            }
        });
    }
}
