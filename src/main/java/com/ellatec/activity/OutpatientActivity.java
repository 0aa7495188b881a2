/*
 * Appointment form for one doctor. The doctor's details arrive as intent extras and are shown; the
 * user picks a day and time on SelectorTimeActivity and types a description, and commit copies all
 * of it to ConfirmOrderActivity. The commit button stays disabled until the description has text,
 * and the picked time is read back in onActivityResult under request code 1. Picking a time is not
 * required to commit, so weeks and times may still be empty when forwarded.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.util.Constants;
import com.ellatec.util.LoaderUtil;
import com.loopj.android.http.RequestParams;

public class OutpatientActivity extends BaseActivity {
    
    private ImageView ivPhoto;
    private TextView tvName;
    private LinearLayout llRoom;
    private TextView tvRoom;
    private TextView tvDoctorType;
    private TextView tvHospital;
    private RelativeLayout rlTime;
    private TextView tvTime;
    private RelativeLayout rlCardVoucher;
    private TextView tvCardVoucher;
    private Button btCommit;
    private TextView tv;
    private EditText etIntor;
    /**
     * Doctor fields default to empty strings but are overwritten in initDatas, where a missing
     * extra yields null.
     */
    String name = "", hospital = "", room = "", level = "";
    String photo = "";
    String skills = "";
    String appointmentPrice = "";
    /**
     * Day and time chosen on the picker. Both stay empty until a result with request code 1
     * arrives.
     */
    String weeks = "";
    String times = "";
    /**
     * Description mirrored from etIntor on every text change.
     */
    String intor = "";
    String id;
    /**
     * Coupon flag from the intent, true when the extra is absent, and forwarded unchanged with the
     * order.
     */
    boolean ifCoupon;

    private void assignViews() {
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        tvName = (TextView) findViewById(R.id.tvName);
        llRoom = (LinearLayout) findViewById(R.id.llRoom);
        tvRoom = (TextView) findViewById(R.id.tvRoom);
        tvDoctorType = (TextView) findViewById(R.id.tvDoctorType);
        tvHospital = (TextView) findViewById(R.id.tvHospital);
        rlTime = (RelativeLayout) findViewById(R.id.rlTime);
        tvTime = (TextView) findViewById(R.id.tvTime);
        rlCardVoucher = (RelativeLayout) findViewById(R.id.rlCardVoucher);
        tvCardVoucher = (TextView) findViewById(R.id.tvCardVoucher);
        btCommit = (Button) findViewById(R.id.btCommit);
        tv = (TextView) findViewById(R.id.tv);
        etIntor = (EditText) findViewById(R.id.etIntor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCommit:
                // Everything the confirmation screen needs travels as extras, under the same keys
                // initDatas reads, plus the picked day, time and description.
                intent = new Intent(OutpatientActivity.this, ConfirmOrderActivity.class);
                intent.putExtra("weeks", weeks);
                intent.putExtra("times", times);
                intent.putExtra("intor", intor);
                intent.putExtra("id", id);
                intent.putExtra("name",name);
                intent.putExtra("hospital",hospital);
                intent.putExtra("room",room);
                intent.putExtra("level",level);
                intent.putExtra("photo",photo);
                intent.putExtra("skills",skills);
                intent.putExtra("appointmentPrice",appointmentPrice);
                intent.putExtra("ifCoupon", ifCoupon);
                Jump(intent);
                // finish() closes the form after handing off, so the form is not left behind the
                // confirmation screen.
                finish();
                break;
            case R.id.rlCardVoucher:
                intent = new Intent(OutpatientActivity.this, CardVoucherActivity.class);
                // Each picker gets a "code" extra matching its request code (2 for vouchers, 1 for
                // time). onActivityResult reads results only for code 1.
                intent.putExtra("code", 2);
                Jump(intent, 2);
                break;
            case R.id.rlTime:
                intent = new Intent(OutpatientActivity.this, SelectorTimeActivity.class);
                intent.putExtra("code", 1);
                Jump(intent, 1);
                break;

        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_outpatient);
    }

    @Override
    public void initViews() {
        assignViews();
    }

    @Override
    public void initDatas() {
        setTitle("预约门诊");
        setTopBgColor(R.color.transparent);
        // Commit starts disabled at 0.7 opacity; only the text watcher set up in setListener
        // enables it.
        btCommit.setAlpha(0.7f);
        btCommit.setEnabled(false);
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        hospital = getIntent().getStringExtra("hospital");
        room = getIntent().getStringExtra("room");
        level = getIntent().getStringExtra("level");
        photo = getIntent().getStringExtra("photo");
        skills = getIntent().getStringExtra("skills");
        appointmentPrice = getIntent().getStringExtra("appointmentPrice");
        ifCoupon = getIntent().getBooleanExtra("ifCoupon",true);

        tvName.setText(name);
        tvHospital.setText(hospital);
        tvRoom.setText(room);
        tvDoctorType.setText(level);
        LoaderUtil.loadUrl(photo, ivPhoto, 100);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        rlCardVoucher.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        etIntor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // intor follows the field, and commit is enabled only while the field has text.
                    intor = s.toString();
                    if (s.toString().length() > 0) {
                        btCommit.setAlpha(1f);
                        btCommit.setEnabled(true);
                    } else {
                        btCommit.setAlpha(0.7f);
                        btCommit.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btCommit.setOnClickListener(this);

    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data, for example when the picker is closed without a result, keeps the previous
        // weeks and times.
        if (data != null) {
            if (requestCode == 1) {
                weeks = data.getStringExtra("weeks");
                times = data.getStringExtra("times");
                LogUtils.e(TAG, weeks + "--" + times);
                // The row label changes only for a non-blank day, while both values are stored
                // even when they are blank or null.
                if (!StringUtil.isBlank(weeks)) {
                    tvTime.setText("已选择");
                }
            }
        }

    }

    private void save() {
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("appointment.doctor.id", id);
            params.put("appointment.day", weeks);
            params.put("appointment.time", times);
            params.put("appointment.description", intor);
        }
    }

}
