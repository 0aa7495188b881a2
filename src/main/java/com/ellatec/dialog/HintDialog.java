/*
 * Shows a modal yes/no prompt with a fixed title, a message and two buttons. It reports which
 * button was pressed through ConfirmListener, together with a caller-chosen type code. The type
 * lets one listener serve several prompts; it is 1 unless the six-argument constructor sets it.
 * Views are set up in onCreate, and Back or an outside touch cannot close the dialog.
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
import com.ellatec.listener.ConfirmListener;

public class HintDialog extends Dialog {

    private TextView tvtitle;
    private TextView tvContent;
    /**
     * No constructor changes this, so every instance shows this title.
     */
    String title = "提示";
    private Button btnCancle;
    private Button btnSure;
    String cancle, sure, hint;
    /**
     * Echoed back in every confirm call so the listener can tell prompts apart.
     */
    int type=1;

    ConfirmListener confirmListener;
    Context context;

    private void assignViews(View viewRoot) {
        tvtitle = (TextView) viewRoot.findViewById(R.id.tvtitle);
        tvContent = (TextView) viewRoot.findViewById(R.id.tvContent);
        btnCancle = (Button) viewRoot.findViewById(R.id.btnCancle);
        btnSure = (Button) viewRoot.findViewById(R.id.btnSure);
    }

    public HintDialog(Context context, ConfirmListener confirmListener, String hint, String cancle, String sure) {
        super(context, R.style.loadingDialog);
        this.context = context;
        this.confirmListener = confirmListener;
        this.hint = hint;
        this.cancle = cancle;
        this.sure = sure;
    }

    public HintDialog(Context context, ConfirmListener confirmListener, String hint, String cancle, String sure, int type) {
        super(context, R.style.loadingDialog);
        this.context = context;
        this.confirmListener = confirmListener;
        this.hint = hint;
        this.cancle = cancle;
        this.sure = sure;
        this.type = type;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context,
                R.layout.dialog_hint, null);
        assignViews(view);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // The title, message and captions replace the layout's text only when non-blank.
        if (!StringUtil.isBlank(title)) {
            tvtitle.setText(title);
        }
        if (!StringUtil.isBlank(hint)) {
            tvContent.setText(hint);
        }
        if (!StringUtil.isBlank(cancle)) {
            btnCancle.setText(cancle);
        }
        if (!StringUtil.isBlank(sure)) {
            btnSure.setText(sure);
        }
        btnCancle.setOnClickListener(new View.OnClickListener() {

                                         @Override
                                         public void onClick(View v) {
                                             // Cancel reports confirm(type, false) and OK reports
                                             // confirm(type, true). In both cases the listener
                                             // runs before dismiss, and with no listener the
                                             // button only closes the dialog.
                                             if (confirmListener != null) {
                                                 confirmListener.confirm(type,false);
                                             }
                                             dismiss();
                                         }


                                     }
        );

        btnSure.setOnClickListener(new View.OnClickListener() {

                                       @Override
                                       public void onClick(View v) {
                                           if (confirmListener != null) {
                                               confirmListener.confirm(type,true);
                                           }
                                           dismiss();
                                       }


                                   }
        );
    }


}
