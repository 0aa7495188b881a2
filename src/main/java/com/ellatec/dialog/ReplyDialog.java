/*
 * Collects a free-text reply in a dialog built from own_dialog_reply: the cancel button only
 * dismisses, while the confirm button hands the typed text to the ReplyListener and then
 * dismisses.
 */
package com.ellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ellatec.R;
import com.ellatec.listener.ReplyListener;

/**
 * Text reply to the doctor; a non-empty text goes to replyListener.
 */
public class ReplyDialog extends Dialog implements View.OnClickListener {
    private ReplyListener listener;
    private EditText etReply;

    public ReplyDialog(Context context, ReplyListener listener) {
        super(context, R.style.loadingDialog);
        this.listener = listener;
        setContentView(R.layout.own_dialog_reply);
        etReply = (EditText) findViewById(R.id.etReply);
        findViewById(R.id.btnOwnCancel).setOnClickListener(this);
        findViewById(R.id.btnOwnSure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOwnSure) {
            // Blank or whitespace-only input shows a toast and returns before dismiss, so the
            // dialog stays open; the text passed on is the untrimmed original.
            if (TextUtils.isEmpty(etReply.getText().toString().trim())) {
                Toast.makeText(getContext(), "回复内容不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (listener != null) {
                listener.replyListener(etReply.getText().toString());
            }
        }
        dismiss();
    }
}
