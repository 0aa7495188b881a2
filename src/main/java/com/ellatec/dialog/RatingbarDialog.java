/*
 * Shows a modal star-rating dialog and passes the chosen value to a RatingListener when confirmed.
 * Views are bound in onCreate, the constructor's captions are used when non-blank, and only the
 * two buttons close it.
 */
package com.ellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.view.StarBarView;

public class RatingbarDialog extends Dialog {

    private StarBarView starBarView;
    private Button btnCancle;
    private Button btnSure;
    String cancle, sure;

    RatingListener ratingListener;
    Context context;

    private void assignViews(View viewRoot) {
        starBarView = (StarBarView) viewRoot.findViewById(R.id.sbv_starbar);
        btnCancle = (Button) viewRoot.findViewById(R.id.btnCancle);
        btnSure = (Button) viewRoot.findViewById(R.id.btnSure);
    }

    public RatingbarDialog(Context context, RatingListener confirmListener, String cancle, String sure) {
        super(context, R.style.loadingDialog);
        this.context = context;
        this.ratingListener = confirmListener;
        this.cancle = cancle;
        this.sure = sure;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.dialog_ratingbar, null);
        assignViews(view);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (!StringUtil.isBlank(cancle)) {
            btnCancle.setText(cancle);
        }
        if (!StringUtil.isBlank(sure)) {
            btnSure.setText(sure);
        }
        // Cancel dismisses without any callback.
        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }


        });

        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK sends whatever rating the star bar currently holds, even if the user never
                // touched it, then dismisses; the value is not checked.
                if (ratingListener != null) {
                    ratingListener.onRatingConfirm(starBarView.getStarRating());
                }
                dismiss();
            }


        });
    }

    /**
     * Receives the value read from StarBarView.getStarRating() at the moment OK is pressed.
     */
    public interface RatingListener {
        void onRatingConfirm(float rating);
    }
}
