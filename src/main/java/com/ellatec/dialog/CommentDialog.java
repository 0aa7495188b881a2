/*
 * Shows a modal dialog that collects a star rating and a text comment and hands both to a
 * CommentListener. Views are looked up in onCreate, so the view fields stay null until the dialog
 * is first shown. Back and outside touches cannot close it, which leaves the two buttons as the
 * only way out.
 */
package com.ellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.view.StarBarView;

public class CommentDialog extends Dialog {

    private StarBarView starBarView;
    private EditText etcontent;
    private Button btnCancle;
    private Button btnSure;
    String cancle, sure;

    CommentListener ratingListener;
    Context context;

    private void assignViews(View viewRoot) {
        starBarView = (StarBarView) viewRoot.findViewById(R.id.sbv_starbar);
        etcontent = (EditText) viewRoot.findViewById(R.id.etContent);
        btnCancle = (Button) viewRoot.findViewById(R.id.btnCancle);
        btnSure = (Button) viewRoot.findViewById(R.id.btnSure);
    }

    public CommentDialog(Context context, CommentListener confirmListener, String cancle, String sure) {
        super(context, R.style.loadingDialog);
        this.context = context;
        this.ratingListener = confirmListener;
        this.cancle = cancle;
        this.sure = sure;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.dialog_ratingcom, null);
        assignViews(view);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Custom button captions are applied only when non-blank; otherwise the layout's own text
        // stays.
        if (!StringUtil.isBlank(cancle)) {
            btnCancle.setText(cancle);
        }
        if (!StringUtil.isBlank(sure)) {
            btnSure.setText(sure);
        }
        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes without notifying the listener, so the caller receives no event
                // for it.
                dismiss();
            }


        });

        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty comment text keeps the dialog open and shows a toast. The listener fires,
                // with the current star value, only for non-empty text, and the dialog is
                // dismissed after the callback.
                if (TextUtils.isEmpty(etcontent.getText())){
                    Toast.makeText(context, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
                }else{
                    if (ratingListener != null) {
                        ratingListener.onCommentConfirm(starBarView.getStarRating(), etcontent.getText().toString());
                    }
                    dismiss();
                }

            }


        });
    }

    public interface CommentListener {
        void onCommentConfirm(float rating, String text);
    }
}
