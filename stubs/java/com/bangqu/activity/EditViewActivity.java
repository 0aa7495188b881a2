// Stand-in for the bangqu library's EditViewActivity: edits "content" under the title "title" ("number" 1: digits) and returns it as "content".
package com.bangqu.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bangqu.R;
import com.bangqu.base.activity.BaseActivity;

/**
 * Builds its screen in code, with the title_bar layout above an EditText. It reads "title",
 * "number" and "content" from the intent. Tapping tvRight returns the typed text as "content" with
 * RESULT_OK, and any other click does nothing.
 */
public class EditViewActivity extends BaseActivity {
    private EditText etContent;

    @Override
    public void setContentView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xfff5f5f5);
        getLayoutInflater().inflate(R.layout.title_bar, layout);
        etContent = new EditText(this);
        etContent.setBackgroundColor(0xffffffff);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        etContent.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        layout.addView(etContent, lp);
        setContentView(layout);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initDatas() {
        setTitle(getIntent().getStringExtra("title"));
        setRightText("保存");
        if (getIntent().getIntExtra("number", 0) == 1) {
            etContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        CharSequence content = getIntent().getCharSequenceExtra("content");
        if (content != null) {
            etContent.setText(content);
            etContent.setSelection(etContent.length());
        }
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void ResumeDatas() {
    }

    @Override
    public void onClick(View v) {
        if (v == tvRight) {
            setResult(RESULT_OK, new Intent().putExtra("content", etContent.getText().toString()));
            finish();
        }
    }
}
