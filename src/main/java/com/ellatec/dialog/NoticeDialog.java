/*
 * Shows a modal message with a single confirm button and can notify a SureClickListener when that
 * button is pressed. Only the constructor that takes a listener sets a callback; with the others
 * the button just closes the dialog. Views are bound in onCreate, and Back or outside touches do
 * not close it.
 */
package com.ellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bangqu.utils.StringUtil;
import com.ellatec.R;

public class NoticeDialog extends Dialog {

    private TextView tvtitle;
    private TextView tvContent;
    /**
     * Fixed title; no constructor changes it, so every instance shows it.
     */
    String title = "提示";
    private Button btnSure;
    String sure, hint;
    SureClickListener confirmListener;
    Context context;
    int type=1;

    private void assignViews(View viewRoot) {
        tvtitle = (TextView) viewRoot.findViewById(R.id.tvtitle);
        tvContent = (TextView) viewRoot.findViewById(R.id.tvContent);
        btnSure = (Button) viewRoot.findViewById(R.id.btnSure);
    }

    public NoticeDialog(Context context, String hint, String sure) {
        super(context, R.style.loadingDialog);
        this.context = context;
        this.hint = hint;
        this.sure = sure;
    }

    public NoticeDialog(Context context, String hint, String sure,int type) {
        super(context, R.style.loadingDialog);
        this.context = context;
        this.hint = hint;
        this.sure = sure;
        this.type=type;
    }

    public NoticeDialog(Context context, String hint, String sure, SureClickListener confirmListener) {
        super(context, R.style.loadingDialog);
        this.context = context;
        this.confirmListener = confirmListener;
        this.hint = hint;
        this.sure = sure;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context,
                R.layout.dialog_notice, null);
        assignViews(view);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // The message and button caption replace the layout text only when non-blank; otherwise
        // the layout defaults stay.
        if (!StringUtil.isBlank(title)) {
            tvtitle.setText(title);
        }
        if (!StringUtil.isBlank(hint)) {
            tvContent.setText(hint);
        }
        if (!StringUtil.isBlank(sure)) {
            btnSure.setText(sure);
        }

        btnSure.setOnClickListener(new View.OnClickListener() {

                                       @Override
                                       public void onClick(View v) {
                                           // The listener, when present, runs before the dialog is
                                           // dismissed.
                                           if (confirmListener != null) {
                                               confirmListener.onSureClick();
                                           }
                                           dismiss();
                                       }


                                   }
        );
    }

    /**
     * Callback for the single button; it takes no arguments, so a caller needing context must
     * capture it in its own implementation.
     */
    public interface SureClickListener {
        void onSureClick();
    }
}
