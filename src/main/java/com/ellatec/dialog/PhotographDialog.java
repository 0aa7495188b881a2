package com.ellatec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.ellatec.R;

import java.util.List;

/**
 * Camera (request 1, a thumbnail in "data") or photos (request 2): with a chosen list the photos
 * come from PhotoPickActivity as the "ps" path list, up to nine in all; without one from the
 * system gallery as data.getData().
 */
public class PhotographDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private List<String> chosen;

    public PhotographDialog(Activity activity) {
        this(activity, null);
    }

    public PhotographDialog(Activity activity, List<String> chosen) {
        super(activity, R.style.loadingDialog);
        this.activity = activity;
        this.chosen = chosen;
        setContentView(R.layout.own_dialog_choice);
        TextView tvFirst = (TextView) findViewById(R.id.tvFirst), tvSecond = (TextView) findViewById(R.id.tvSecond);
        tvFirst.setText("拍照");
        tvSecond.setText("从相册选择");
        tvFirst.setOnClickListener(this);
        tvSecond.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvFirst) {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        } else if (chosen == null) {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
        } else {
            activity.startActivityForResult(new Intent(activity, PhotoPickActivity.class).putExtra("max", 9 - chosen.size()), 2);
        }
        dismiss();
    }
}
