/*
 * Shows a doctor's profile, rating and reviews, and links to the review list, online consultation
 * and outpatient booking. setDatas reads the doctor from a search-result bean or from a patient's
 * own record, depending on the "from" extra. It copies that doctor into string fields, fills the
 * header views, then requests reviews. The review reply comes back through OnReceive and is posted
 * to a Handler. The Handler parses it into the list shared with the RecyclerView adapter. As the
 * page scrolls down, the header background fades in.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.activity.BangquApplication;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.adapter.DoctorReputationAdapter;
import com.ellatec.bean.DoctorCommentBean;
import com.ellatec.bean.DoctorSearchBean;
import com.ellatec.bean.PatientMine;
import com.ellatec.dialog.NoticeDialog;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.listener.ScrollViewListener;
import com.ellatec.util.Constants;
import com.ellatec.util.LoaderUtil;
import com.ellatec.view.MyScrollView;
import com.ellatec.view.ScrollLinearLayoutManager;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, item-click and scroll listener; the item-click callbacks do nothing.
 */
public class DoctorDetailsActivity extends BaseActivity implements OnRecyclerViewItemClickListener, ScrollViewListener {


    private ImageView ivPhoto, iv1, iv2;
    private TextView tvName, tvRoom, tvDoctorType, tvHospital, tvCount, tvGoodReputation, tvSkills, tv1, tv2;
    private LinearLayout llRoom;
    private RelativeLayout rlTop, rlSkills, rlMenZhen, rlWenZhen, rlSeeMore;
    private RecyclerView rvview;

    /**
     * Holds the last Message built by OnReceive; a new Message is made for every response before
     * it goes to handler.
     */
    private Message msg;
    /**
     * 刷新界面
     */
    private Handler handler;
    /**
     * 来自于哪里
     */
    String from = "";
    /**
     * 医生名字
     */
    String name = "";
    /**
     * 医院名字
     */
    String hospital = "";
    /**
     * 房间
     */
    String room = "";
    /**
     * 级别
     */
    String level = "";
    /**
     * 图片
     */
    String photo = "";
    /**
     * 预约次数
     */
    String count = "";
    /**
     * 分数
     */
    String commentScore = "";
    /**
     * 医生技术介绍
     */
    String skills = "";
    /**
     * 挂号费
     */
    String appointmentPrice = "";
    /**
     * ID
     */
    String id;
    /**
     * 我的消息bean
     */
    PatientMine.PatientsBean patientsBean;
    /**
     * 医生信息
     */
    DoctorSearchBean.DoctorsBean doctorsBean;
    /**
     * 是否可以预约门诊
     */
    boolean ifAppointment;
    /**
     * 是否支持咨询
     */
    boolean ifDiagnosis;
    /**
     * 是否支持优惠券
     */
    boolean ifCoupon;
    DoctorReputationAdapter doctorReputationAdapter;
    /**
     * Owned here and passed to the adapter, so replacing its contents and notifying the adapter
     * updates the visible reviews.
     */
    List<DoctorCommentBean.DoctorCommentsBean> doctorCommentsBeanList = new ArrayList<>();
    TextView tvEmpty;

    MyScrollView sl;

    @Override
    public void onClick(View v) {
        // Each target opens a screen keyed by the doctor id; consultation and booking are gated by
        // flags set in setDatas and show a notice dialog instead when the flag is false.
        switch (v.getId()) {
            case R.id.rlSeeMore:
            case R.id.tvGoodReputation:
                intent = new Intent(this, DoctorCommentActivity.class);
                intent.putExtra("id", id);
                Jump(intent);
                break;
            case R.id.rlWenZhen:
                if (ifDiagnosis) {
                    intent = new Intent(this, OnlineActivity.class);
                    intent.putExtra("id", id);
                    Jump(intent);
                } else {
                    new NoticeDialog(this, "该医师暂不支持在线问诊", "确认").show();
                }
                break;
            case R.id.rlMenZhen:
                if (ifAppointment) {
                    // Booking forwards the already formatted display strings and the coupon flag,
                    // not the bean itself.
                    intent = new Intent(this, OutpatientActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("name", name);
                    intent.putExtra("hospital", hospital);
                    intent.putExtra("room", room);
                    intent.putExtra("level", level);
                    intent.putExtra("photo", photo);
                    intent.putExtra("skills", skills);
                    intent.putExtra("appointmentPrice", appointmentPrice);
                    intent.putExtra("ifCoupon", ifCoupon);
                    Jump(intent);
                } else {
                    new NoticeDialog(this, "该医师暂不支持预约门诊", "确认").show();
                }
                break;
        }

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_doctordetails);
        // The handler is created together with the layout; OnReceive posts to it, so it must exist
        // before any request is sent.
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
    }

    @Override
    public void initDatas() {
        setTitle("医师详情");
        setTopBgColor(R.color.transparent);
        // Nested scrolling is turned off so the list does not scroll on its own inside the outer
        // MyScrollView.
        rvview.setHasFixedSize(true);
        ScrollLinearLayoutManager layoutManager = new ScrollLinearLayoutManager(this);
        rvview.setLayoutManager(layoutManager);
        rvview.setNestedScrollingEnabled(false);

    }

    @Override
    public void setDatas() {
        // Only "add" and "mine" are handled; any other value leaves every field at its default, so
        // the header shows empty text and both flags stay false.
        from = getIntent().getStringExtra("from");
        if (from.equals("add")) {
            // The bean comes as a Serializable extra; if it is absent the defaults stay and both
            // action rows show their notice dialogs.
            doctorsBean = (DoctorSearchBean.DoctorsBean) getIntent().getSerializableExtra("doctorsBean");

            if (doctorsBean != null) {
                ifAppointment = doctorsBean.isIfAppointment();
                ifDiagnosis = doctorsBean.isIfDiagnosis();
                ifCoupon = doctorsBean.isIfCoupon();

                // A blank value keeps the empty default rather than overwriting it.
                if (!StringUtil.isBlank(doctorsBean.getName())) {
                    name = doctorsBean.getName();
                }
                if (!StringUtil.isBlank(doctorsBean.getHospital().getName())) {
                    hospital = doctorsBean.getHospital().getName();
                }
                if (!StringUtil.isBlank(doctorsBean.getJob())) {
                    room = doctorsBean.getJob();
                }
                // Level codes 1 to 4 map to titles; any other code falls back to the same title as
                // code 1.
                switch (doctorsBean.getLevel()) {
                    case 1:
                        level = "主治医生";
                        break;
                    case 2:
                        level = "主任医生";
                        break;
                    case 3:
                        level = "副主任医生";
                        break;
                    case 4:
                        level = "住院医生";
                        break;
                    default:
                        level = "主治医生";
                        break;
                }
                // Numbers become strings by concatenation, so an id of 12 becomes "12" for the
                // extras and the review request.
                id = doctorsBean.getId() + "";
                if (doctorsBean.getUser() != null)
                    photo = doctorsBean.getUser().getPhoto();
                count = doctorsBean.getAppointmentSize() + "";
                // The score is multiplied by 20 and truncated to a percentage: 4.5 gives 90, shown
                // as "90%", and 4.53 gives 90.6, cut to 90.
                commentScore = (int) (doctorsBean.getCommentScore() * 20) + "";
                if (!StringUtil.isBlank(doctorsBean.getSkill())) {
                    skills = doctorsBean.getSkill();
                }
                appointmentPrice = doctorsBean.getAppointmentPrice() + "";
            }
        } else if (from.equals("mine")) {
            // Same extraction as the "add" branch, but from the doctor nested inside the patient
            // record.
            patientsBean = (PatientMine.PatientsBean) getIntent().getSerializableExtra("patientsBean");
            if (patientsBean != null) {
                ifAppointment = patientsBean.getDoctor().isIfAppointment();
                ifDiagnosis = patientsBean.getDoctor().isIfDiagnosis();
                ifCoupon = patientsBean.getDoctor().isIfCoupon();

                if (!StringUtil.isBlank(patientsBean.getDoctor().getName())) {
                    name = patientsBean.getDoctor().getName();
                }
                if (!StringUtil.isBlank(patientsBean.getDoctor().getHospital().getName())) {
                    hospital = patientsBean.getDoctor().getHospital().getName();
                }
                if (!StringUtil.isBlank(patientsBean.getDoctor().getJob())) {
                    room = patientsBean.getDoctor().getJob();
                }
                switch (patientsBean.getDoctor().getLevel()) {
                    case 1:
                        level = "主治医生";
                        break;
                    case 2:
                        level = "主任医生";
                        break;
                    case 3:
                        level = "副主任医生";
                        break;
                    case 4:
                        level = "住院医生";
                        break;
                    default:
                        level = "主治医生";
                        break;
                }
                id = patientsBean.getDoctor().getId() + "";
                if (patientsBean.getDoctor().getUser() != null)
                    photo = patientsBean.getDoctor().getUser().getPhoto();
                count = patientsBean.getDoctor().getAppointmentSize() + "";
                commentScore = (int) (patientsBean.getDoctor().getCommentScore() * 20) + "";
                if (!StringUtil.isBlank(patientsBean.getDoctor().getSkill())) {
                    skills = patientsBean.getDoctor().getSkill();
                }
                appointmentPrice = patientsBean.getDoctor().getAppointmentPrice() + "";
            }
        }

        tvName.setText(name);
        tvHospital.setText(hospital);
        tvRoom.setText(room);
        tvDoctorType.setText(level);
        LoaderUtil.loadUrl(photo, ivPhoto, 100);

        // Label and value are split by a line break, and the value is coloured #20a871, the same
        // 32, 168, 113 green the header fades to.
        tvCount.setText(Html.fromHtml("预约次数" + "<br/><font color='#20a871'>" + count + "</font>"));
        tvGoodReputation.setText(Html.fromHtml("好评率" + "<br/><font color='#20a871'>" + commentScore + "%" + "</font>"));

        // Skills text is parsed as HTML, so any markup in it is rendered rather than shown
        // literally.
        tvSkills.setText(Html.fromHtml(skills));

        doctorReputationAdapter = new DoctorReputationAdapter(this, this, doctorCommentsBeanList);

        rvview.setAdapter(doctorReputationAdapter);
        // Must follow setAdapter, because the reply handler calls notifyDataSetChanged on
        // doctorReputationAdapter.
        getComment();
    }

    @Override
    public void setListener() {
        sl.setMyScrollViewListener(this);
        rlSkills.setOnClickListener(this);
        rlWenZhen.setOnClickListener(this);
        rlMenZhen.setOnClickListener(this);
        rlSeeMore.setOnClickListener(this);
        tvGoodReputation.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }


    /**
     * 绑定ID
     */
    private void assignViews() {
        // Every view field that setDatas and setListener touch is looked up here, so this must run
        // before them.
        sl = (MyScrollView) findViewById(R.id.sl);
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        tvName = (TextView) findViewById(R.id.tvName);
        llRoom = (LinearLayout) findViewById(R.id.llRoom);
        tvRoom = (TextView) findViewById(R.id.tvRoom);
        tvDoctorType = (TextView) findViewById(R.id.tvDoctorType);
        tvHospital = (TextView) findViewById(R.id.tvHospital);
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvGoodReputation = (TextView) findViewById(R.id.tvGoodReputation);

        rlSkills = (RelativeLayout) findViewById(R.id.rlSkills);
        tvSkills = (TextView) findViewById(R.id.tvSkills);

        rlWenZhen = (RelativeLayout) findViewById(R.id.rlWenZhen);
        iv1 = (ImageView) findViewById(R.id.iv1);
        tv1 = (TextView) findViewById(R.id.tv1);

        rlMenZhen = (RelativeLayout) findViewById(R.id.rlMenZhen);
        iv2 = (ImageView) findViewById(R.id.iv2);
        tv2 = (TextView) findViewById(R.id.tv2);

        rvview = (RecyclerView) findViewById(R.id.rvview);
        rlSeeMore = (RelativeLayout) findViewById(R.id.rlSeeMore);

        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
    }

    @Override
    public void OnItemClick(View view, int position) {

    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }

    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        // At or above the top the inherited rlBg is fully transparent. Within the first
        // BangquApplication.height pixels, alpha grows linearly: y at half that height gives scale
        // 0.5 and alpha 127. Past that height nothing is set, so the last colour stays.
        if (y <= 0) {
            rlBg.setBackgroundColor(Color.argb(0, 32, 168, 113));
        } else if (y > 0 && y <= BangquApplication.height) {   //滑动距离在高度范围内时，背景透明度渐变
            float scale = (float) y / BangquApplication.height;
            float alpha = (255 * scale);
            rlBg.setBackgroundColor(Color.argb((int) alpha, 32, 168, 113));
        }
    }

    @Override
    public void OnReceive(String requestname, String response) {
        // Each reply gets its own Message; request names other than the review search keep what at
        // 0, which the handler ignores.
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("doctor-comment/search")) {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }

    /**
     * 接收数据
     */
    private void initHandler() {
        // Built with no Looper argument, so handleMessage runs on the looper of the thread that
        // creates it.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        DoctorCommentBean doctorCommentBean = JSONObject.parseObject(msg.obj.toString(), DoctorCommentBean.class);
                        if (doctorCommentBean != null) {
                            // Only status "1" with a non-empty review list replaces the contents;
                            // an empty or other reply leaves the earlier list on screen.
                            if (doctorCommentBean.getStatus().equals("1")) {
                                if (doctorCommentBean.getDoctorComments() != null && doctorCommentBean.getDoctorComments().size() > 0) {
                                    doctorCommentsBeanList.clear();
                                    doctorCommentsBeanList.addAll(doctorCommentBean.getDoctorComments());
                                    doctorReputationAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                }
            }

            ;
        };
    }

    // 获取评论
    private void getComment() {
        // Reviews are requested only when a login bean exists, since its access token is sent with
        // the query; otherwise the list stays empty.
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("query.doctorId", id);
            pullpost("doctor-comment/search", params);
        }
    }

}
