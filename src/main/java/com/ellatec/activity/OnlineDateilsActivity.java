/*
 * Shows one online consultation and lets the patient act on it. On each resume it posts the stored
 * id to diagnosis/view, and OnReceive tags the reply with a message code and hands it to a
 * Handler, which parses it and fills the status, doctor, images, comment thread and treatment
 * plan. Tapping an image opens the full-screen viewer over the shared imgs list. The reply button
 * opens a dialog whose text comes back through replyListener and is posted to
 * diagnosis-comment/save; once that succeeds, the details are fetched again. The buy button
 * forwards the loaded plan and the doctor's coupon flag to the plan order screen.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.activity.PhotosFullActivity;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.adapter.OnLineImgAdapter;
import com.ellatec.adapter.OnLineImgReplyAdapter;
import com.ellatec.bean.DiagnosisViewBean;
import com.ellatec.bean.PublicBean;
import com.ellatec.dialog.ReplyDialog;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.listener.ReplyListener;
import com.ellatec.util.Constants;
import com.ellatec.view.ScrollGridLayoutManager;
import com.ellatec.view.ScrollLinearLayoutManager;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OnlineDateilsActivity extends BaseActivity implements OnRecyclerViewItemClickListener, ReplyListener {

    private ImageView ivState;
    private TextView tvState;
    private TextView tvDoctorName;
    private TextView tvOnlineTime;
    private TextView tvOnlineDateils;
    private RecyclerView rvOnlineImg;
    private LinearLayout llbottom;
    private RecyclerView rvview;
    private LinearLayout llPlan;
    private Button btSet;
    private TextView tvPlanName;
    private TextView tvPlanCourse;
    private TextView tvPlanPrice;
    private TextView tvBuy;
    /**
     * Consultation id taken from the launching intent; it is sent with both the details request
     * and every reply.
     */
    String id;
    OnLineImgAdapter onLineImgAdapter;
    DiagnosisViewBean diagnosisViewBean;
    private Handler handler;
    private Message msg;
    /**
     * Whether coupons may be used with this doctor. It stays true until setValue copies the
     * doctor's flag, and it is passed on with the plan order.
     */
    private boolean isCoupon = true;
    /**
     * Reply text held between replyListener and reply(), which reads it from this field rather
     * than taking it as an argument.
     */
    String content;
    OnLineImgReplyAdapter onLineImgReplyAdapter;

    /**
     * Image URLs shown in rvOnlineImg. OnItemClick passes this same list to the viewer, so an
     * adapter position indexes it directly.
     */
    List<String> imgs = new ArrayList<>();
    List<DiagnosisViewBean.DiagnosisesBean.DiagnosisCommentsBean> commentList = new ArrayList<>();

    private void assignViews() {
        ivState = (ImageView) findViewById(R.id.ivState);
        tvState = (TextView) findViewById(R.id.tvState);
        tvDoctorName = (TextView) findViewById(R.id.tvDoctorName);
        tvOnlineTime = (TextView) findViewById(R.id.tvOnlineTime);
        tvOnlineDateils = (TextView) findViewById(R.id.tvOnlineDateils);
        rvOnlineImg = (RecyclerView) findViewById(R.id.rvOnlineImg);
        rvview = (RecyclerView) findViewById(R.id.rvview);
        llbottom = (LinearLayout) findViewById(R.id.llbottom);
        llPlan = (LinearLayout) findViewById(R.id.llPlan);
        btSet = (Button) findViewById(R.id.btSet);
        tvPlanName = (TextView) findViewById(R.id.tvPlanName);
        tvPlanCourse = (TextView) findViewById(R.id.tvPlanCourse);
        tvPlanPrice = (TextView) findViewById(R.id.tvPlanPrice);
        tvBuy = (TextView) findViewById(R.id.tvBuy);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBuy:
                // Plan state 1 means the plan is already bought, so the user gets a notice instead
                // of a second order.
                if (diagnosisViewBean.getDiagnosises().getPlan().getState() == 1) {
                    ToastUtil.showShort(OnlineDateilsActivity.this, "您已购买过该方案");
                } else {
                    intent = new Intent(OnlineDateilsActivity.this, ConfirmPlanOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("plan", diagnosisViewBean.getDiagnosises().getPlan());
                    bundle.putBoolean("isCoupon", isCoupon);
                    intent.putExtras(bundle);
                    Jump(intent);
                }
                break;
            case R.id.btSet:
                // The activity serves as both the context and the ReplyListener, so the dialog's
                // submitted text arrives in replyListener.
                ReplyDialog replyDialog = new ReplyDialog(OnlineDateilsActivity.this, OnlineDateilsActivity.this);
                replyDialog.show();
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_online_dateils);
        // OnReceive posts every response to this handler, so it has to exist before getDateils
        // sends the first request from onResume.
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
    }

    @Override
    public void initDatas() {
        setTitle("问诊详情");
        id = getIntent().getStringExtra("id");
        // Images sit in a four-column grid and comments in a vertical list. Nested scrolling is
        // turned off below so that neither list dispatches nested scrolling of its own.
        rvOnlineImg.setLayoutManager(new ScrollGridLayoutManager(OnlineDateilsActivity.this, 4));
        rvOnlineImg.setHasFixedSize(true);
        rvview.setLayoutManager(new ScrollLinearLayoutManager(OnlineDateilsActivity.this));
        rvview.setHasFixedSize(true);

        rvOnlineImg.setNestedScrollingEnabled(false);
        rvview.setNestedScrollingEnabled(false);
    }

    @Override
    public void setDatas() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Details are reloaded on every resume, so state changed on another screen, such as a
        // purchased plan, is picked up when the user returns.
        getDateils();
    }

    @Override
    public void setListener() {
        tvBuy.setOnClickListener(this);
        btSet.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void OnItemClick(View view, int position) {
        intent = new Intent(OnlineDateilsActivity.this, PhotosFullActivity.class);
        intent.putExtra("urls", (Serializable) imgs);
        intent.putExtra("position", position);
        Jump(intent);
    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }

    @Override
    public void replyListener(String reply) {
        // content must be set before reply() runs, because reply() reads the field rather than a
        // parameter.
        this.content = reply;
        reply();
    }

    @Override
    public void OnReceive(String requestname, String response) {
        // A new Message is built for each response. Request names other than the two endpoints
        // leave what at 0, which handleMessage ignores.
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("diagnosis/view")) {
            msg.what = 1;
        }
        if (requestname.equals("diagnosis-comment/save")) {
            msg.what = 2;
        }
        handler.sendMessage(msg);
    }

    private void initHandler() {
        // The no-argument Handler is bound to the looper of the thread that builds it, so parsing
        // and view updates run there rather than on the thread that delivered the response.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        LogUtils.e(TAG, msg.obj.toString());
                        diagnosisViewBean = JSONObject.parseObject(msg.obj.toString(), DiagnosisViewBean.class);
                        if (diagnosisViewBean != null) {
                            // Status "1" marks a successful reply. Any other status leaves the
                            // screen as it was.
                            if (diagnosisViewBean.getStatus().equals("1")) {
                                setValue();
                            }
                        }
                        break;
                    case 2:
                        PublicBean publicBean = JSONObject.parseObject(msg.obj.toString(), PublicBean.class);
                        if ((publicBean != null) && publicBean.getStatus().equals("1")) {
                            // After a reply is saved, the whole consultation is fetched again so
                            // the new comment shows in the thread. A failure shows the server's
                            // message instead.
                            getDateils();
                        } else if (publicBean != null) {
                            ToastUtil.showShort(OnlineDateilsActivity.this, publicBean.getMsg());
                        }
                        break;
                }
            }
        };
    }

    private void setValue() {
        // State 0 (no answer yet) hides the bottom bar, and state 1 only changes the text. Any
        // other state leaves the status text and icon as laid out.
        switch (diagnosisViewBean.getDiagnosises().getState()) {
            case 0:
                tvState.setText("请稍等，医师尚未回复");
                ivState.setImageResource(R.drawable.ic_online_state_p);
                llbottom.setVisibility(View.GONE);
                break;
            case 1:
                tvState.setText("医师已经回复了您");
                ivState.setImageResource(R.drawable.ic_online_state_p);
                break;
        }
        isCoupon = diagnosisViewBean.getDiagnosises().getDoctor().isIfCoupon();
        tvDoctorName.setText(diagnosisViewBean.getDiagnosises().getDoctor().getName());
        tvOnlineTime.setText(diagnosisViewBean.getDiagnosises().getAddTime());
        tvOnlineDateils.setText(diagnosisViewBean.getDiagnosises().getContent());
        // Images and comments are replaced only when the response has some. A refresh that returns
        // none keeps the previous list and adapter on screen.
        if (!StringUtil.isBlank(diagnosisViewBean.getDiagnosises().getImgs())) {
            imgs = StringUtil.getList(diagnosisViewBean.getDiagnosises().getImgs(), ",");
            LogUtils.e(TAG, imgs.size());
            onLineImgAdapter = new OnLineImgAdapter(OnlineDateilsActivity.this, OnlineDateilsActivity.this, imgs);
            rvOnlineImg.setAdapter(onLineImgAdapter);
            onLineImgAdapter.notifyDataSetChanged();
        }
        if ((diagnosisViewBean.getDiagnosises().getDiagnosisComments() != null) && (diagnosisViewBean.getDiagnosises().getDiagnosisComments().size() > 0)) {
            commentList = diagnosisViewBean.getDiagnosises().getDiagnosisComments();
            LogUtils.e(TAG, commentList.size());
            onLineImgReplyAdapter = new OnLineImgReplyAdapter(OnlineDateilsActivity.this, commentList);
            rvview.setAdapter(onLineImgReplyAdapter);
            onLineImgReplyAdapter.notifyDataSetChanged();
        }

        if (diagnosisViewBean.getDiagnosises().getPlan() != null) {
            llPlan.setVisibility(View.VISIBLE);
            tvPlanName.setText(diagnosisViewBean.getDiagnosises().getPlan().getName());
            // For example, a total of 10 and a price of 99 render as "疗程:  10次一疗程" and "¥99".
            tvPlanCourse.setText("疗程:  " + diagnosisViewBean.getDiagnosises().getPlan().getTotal() + "次一疗程");
            tvPlanPrice.setText("¥" + diagnosisViewBean.getDiagnosises().getPlan().getPrice());
            // A bought plan (state 1) dims the buy button to half opacity, relabels it and
            // disables it, so the already-bought toast in onClick is normally not reached.
            if (diagnosisViewBean.getDiagnosises().getPlan().getState() == 1) {
                tvBuy.setAlpha(0.5f);
                tvBuy.setText("已购买");
                tvBuy.setEnabled(false);
            }
        }
    }

    private void getDateils() {
        params = new RequestParams();
        // Uses the logged-in user's token, so Constants.loginBean must already be set when this
        // runs.
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        params.put("id", id);
        post("diagnosis/view", params);
    }

    private void reply() {
        params = new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        // The reply is tied to the consultation by id and marked with the patient-reply type.
        params.put("diagnosisComment.diagnosis.id", id);
        params.put("diagnosisComment.content", content);
        params.put("diagnosisComment.type", "病人回复");
        post("diagnosis-comment/save", params);
    }
}
