/*
 * Shows a treatment plan passed in the intent as an order to confirm, lets the user pick a coupon,
 * and posts the order. The plan arrives as the "plan" extra in initDatas and is then used by
 * setDatas, onClick and save, so it must be set before those run. A chosen coupon comes back
 * through onActivityResult into couponsBean, which save sends and the handler later compares with
 * the price. Server replies reach OnReceive, which forwards them as Messages to the Handler built
 * in setContentView. On success that handler opens either a success page or a payment page and
 * closes this screen.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.Inteface;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.bean.CouponMineBean;
import com.ellatec.bean.DiagnosisViewBean;
import com.ellatec.bean.PlanOrderSaveBeab;
import com.ellatec.util.Constants;
import com.ellatec.util.LoaderUtil;
import com.loopj.android.http.RequestParams;

/**
 * 确认订单界面
 */
public class ConfirmPlanOrderActivity extends BaseActivity {
    /**
     * Plan being ordered, read from the "plan" extra. Every later step dereferences it, so the
     * caller must supply that extra.
     */
    DiagnosisViewBean.DiagnosisesBean.PlanBean planBean;
    private RelativeLayout rlDoctor;
    private ImageView ivPhoto;
    private TextView tvDoctorName;
    private TextView tvDoctorType;
    private TextView tvHospital;
    private TextView tvRoom;
    private TextView tvSkills;
    private RelativeLayout rlOnline;
    private RelativeLayout rlCardVoucher;
    private TextView tvHeJi;
    private TextView tvPrice;
    private TextView tvCommit;
    private TextView tvLinePrice;
    private TextView tvCard;
    private Handler handler;
    private Message msg;
    /**
     * Coupon currently applied, or null for none. It is set only in onActivityResult and cleared
     * there or by the tvRight click.
     */
    CouponMineBean.CouponsBean couponsBean;

    private void assignViews() {
        rlDoctor = (RelativeLayout) findViewById(R.id.rlDoctor);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        tvDoctorName = (TextView) findViewById(R.id.tvDoctorName);
        tvDoctorType = (TextView) findViewById(R.id.tvDoctorType);
        tvHospital = (TextView) findViewById(R.id.tvHospital);
        tvRoom = (TextView) findViewById(R.id.tvRoom);
        tvSkills = (TextView) findViewById(R.id.tvSkills);
        rlOnline = (RelativeLayout) findViewById(R.id.rlOnline);
        rlCardVoucher = (RelativeLayout) findViewById(R.id.rlCardVoucher);
        tvHeJi = (TextView) findViewById(R.id.tvHeJi);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvCommit = (TextView) findViewById(R.id.tvCommit);
        tvLinePrice = (TextView) findViewById(R.id.tvLinePrice);
        tvCard = (TextView) findViewById(R.id.tvCard);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlCardVoucher:
                // Opens the voucher picker with code 2 and the plan id under request code 2. Its
                // answer arrives in onActivityResult.
                intent = new Intent(ConfirmPlanOrderActivity.this, SelectVoucherActivity.class);
                intent.putExtra("code", 2);
                intent.putExtra("id", planBean.getId());
                Jump(intent, 2);
                break;
            case R.id.tvCommit:
                save();
                break;
            case R.id.tvRight:
                // The coupon is cleared only when the right label reads "取消红包"; any other text
                // leaves it as it is.
                if (tvRight.getText().toString().equals("取消红包")) {
                    couponsBean = null;
                    tvCard.setText("");
                }
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_confirmorder);
        // The handler is built here so it exists before any request from this screen can reply.
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
    }

    @Override
    public void initDatas() {
        setTitle("确认订单");
        planBean = (DiagnosisViewBean.DiagnosisesBean.PlanBean) getIntent().getSerializableExtra("plan");
        // Coupons are offered unless the caller passes isCoupon false; a missing extra counts as
        // true.
        boolean isSupport = getIntent().getBooleanExtra("isCoupon", true);
        if (isSupport) {
            rlCardVoucher.setVisibility(View.VISIBLE);
        } else {
            rlCardVoucher.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDatas() {
        // The doctor layout is reused for a plan: the name, course length and price go into doctor
        // fields, and the fields with no plan data are blanked.
        tvDoctorName.setText(planBean.getName());
        tvHospital.setText("疗程:  " + planBean.getTotal() + "次一疗程");
        tvRoom.setText("");
        tvDoctorType.setText("");
        tvSkills.setText("¥  " + planBean.getPrice());
        LoaderUtil.loadUrl(R.drawable.ic_physiothera_empty, ivPhoto);
        tvPrice.setText("¥  " + planBean.getPrice());
        rlOnline.setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        rlCardVoucher.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    /**
     * Every returned result is handled the same way, whatever its request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data ("不使用代金券" or back) removes the coupon, its shown amount and the
        // "取消红包" label.
        if (data == null) {
            couponsBean = null;
            tvCard.setText("");
            tvRight.setVisibility(View.GONE);
        } else {
            couponsBean = (CouponMineBean.CouponsBean) data.getSerializableExtra("couponsBean");
            LogUtils.e(TAG, "红包金额 -----" + (double) couponsBean.getRequirement());
            // A coupon whose minimum spend is above the plan price is rejected. For example,
            // requirement 100 against price 80 gives the toast and no coupon, so nothing of an
            // earlier coupon stays shown.
            if (couponsBean.getRequirement() > planBean.getPrice()) {
                ToastUtil.showShort(ConfirmPlanOrderActivity.this, "红包不可用");
                couponsBean = null;
                tvCard.setText("");
                tvRight.setVisibility(View.GONE);
            } else {
                // For an accepted coupon, the right label becomes the cancel action and tvCard
                // shows the coupon's money.
                setRightText("取消红包");
                tvCard.setText("¥  " + couponsBean.getMoney());
            }
        }
    }

    @Override
    public void OnReceive(String requestname, String response) {
        // A new Message is made for each reply because a sent Message stays owned by the queue
        // until it is handled. Replies to any other request keep what 0, and the handler ignores
        // them.
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("plan-order/save")) {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }

    private void initHandler() {
        // A Handler made with no Looper argument binds to the Looper of the thread that creates
        // it, so handleMessage runs on the thread that called setContentView.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                PlanOrderSaveBeab planOrderSaveBeab = null;
                switch (msg.what) {
                    case 1:
                        planOrderSaveBeab = JSONObject.parseObject(msg.obj.toString(), PlanOrderSaveBeab.class);
                        // A null parse or any status other than "1" does nothing: the screen stays
                        // open and no message is shown.
                        if (planOrderSaveBeab != null && planOrderSaveBeab.getStatus().equals("1")) {
                            // The coupon covers the whole price: no payment step needed
                            if (couponsBean != null && planBean.getPrice() <= couponsBean.getMoney()) {
                                // Price 80 with coupon money 100 lands here and opens the success
                                // page without payment. With money 30, the else branch opens the
                                // payment page instead.
                                intent = new Intent(ConfirmPlanOrderActivity.this, WebActivity.class);
                                intent.putExtra("title", "支付成功");
                                intent.putExtra("url", Inteface.BASE_URL + "planOrder/success.jsp");
                                Jump(intent);
                                finish();
                            } else {
                                intent = new Intent(ConfirmPlanOrderActivity.this, WebPayActivity.class);
                                // The payment URL carries the access token and the id of the order
                                // the server has just saved.
                                intent.putExtra("url", Inteface.BASE_URL + "planOrder/nativePay?accessToken=" + Constants.loginBean.getAccessToken().getAccessToken() + "&id=" + planOrderSaveBeab.getPlanOrder().getId());
                                intent.putExtra("title", "支付订单");
                                Jump(intent);
                                finish();
                            }
                        }
                        break;
                }
            }
        };
    }


    /**
     * Posts the order only when logged in; otherwise the tap does nothing. The plan's full price
     * is sent, and the coupon id only when one is applied, so no discounted price is computed
     * here.
     */
    private void save() {
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("planOrder.plan.id", planBean.getId());
            params.put("planOrder.price", planBean.getPrice());
            if (couponsBean != null) {
                params.put("planOrder.coupon.id", couponsBean.getId());
            }
            post("plan-order/save", params);
        }
    }
}
