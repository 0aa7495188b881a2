/*
 * Shows one appointment's details. getDateils posts the appointment id from the launching intent
 * to "appointment/view", and OnReceive tags the reply and queues it on the handler. The handler
 * parses the reply and calls setValue when the status is "1". setValue picks a status line from
 * the appointment state and builds a text summary; only an accepted appointment (state 1) inflates
 * the map stub, creates the MapView and centres it on the stored location. The MapView stays null
 * until then, so every lifecycle forward checks it first.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.StringUtil;
import com.ellatec.MyApplocation;
import com.ellatec.R;
import com.ellatec.bean.AppointmentViewBean;
import com.ellatec.util.Constants;
import com.ellatec.util.SharedUtils;
import com.ellatec.view.MapContainer;
import com.loopj.android.http.RequestParams;

public class SubscribleDateilsActivity extends BaseActivity {
    private ScrollView sl;
    /**
     * Parsed "appointment/view" reply; setValue reads every displayed value from it.
     */
    AppointmentViewBean appointmentViewBean;
    private TextView tvContent;
    private TextView tvState;
    private ImageView ivState;
    /**
     * Inflated only in setValue's state 1 branch; llbg, rlTime, tvTime and mv are looked up in the
     * view it produces.
     */
    private ViewStub mapStub;
    private MapContainer llbg;
    private RelativeLayout rlTime;
    private TextView tvTime;
    /**
     * Null until state 1 inflates mapStub, so onPause, onDestroy, onSaveInstanceState and
     * ResumeDatas skip it while null.
     */
    private MapView mv;//地图
    private Button btSeach;
    /**
     * OnReceive dereferences this handler, so initHandler must have run before any response is
     * delivered.
     */
    private Handler handler;
    private Message msg;

    Marker marker;
    private String id;

    private void assignViews() {
        sl= (ScrollView) findViewById(R.id.sl);
        tvState= (TextView) findViewById(R.id.tvState);
        ivState= (ImageView) findViewById(R.id.ivState);
        mapStub= (ViewStub) findViewById(R.id.mapStub);
        tvContent= (TextView) findViewById(R.id.tvContent);
        btSeach= (Button) findViewById(R.id.btSeach);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button is made visible only in the rejected branch (state -1) of setValue;
            // tapping it opens AddDoctorActivity.
            case R.id.btSeach:
                Intent intent=new Intent(SubscribleDateilsActivity.this,AddDoctorActivity.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_subscrible_dateils);
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
    }

    @Override
    public void initDatas() {
        setTitle("预约详情");
        // A missing extra leaves id null, and getDateils sends it as is.
        id=getIntent().getStringExtra("id");

    }

    @Override
    public void setDatas() {
        getDateils();
    }

    @Override
    public void setListener() {
        btSeach.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

        if (mv != null) {
            mv.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mv != null) {
            mv.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mv != null) {
            mv.onDestroy();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if (mv != null) {
            mv.onSaveInstanceState(outState);
        }
    }
    @Override
    public void OnReceive(String requestname, String response) {
        // A new Message is built each time because a Message already sent belongs to the queue
        // until it is handled.
        msg = new Message();
        msg.obj = response;
        // Any other request name leaves what at 0, which handleMessage ignores.
        if (requestname.equals("appointment/view")) {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }

    private void initHandler() {
        // The no-argument Handler binds to the Looper of the thread that ran setContentView, so
        // parsing and view updates happen on that thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        appointmentViewBean = JSONObject.parseObject(msg.obj.toString(), AppointmentViewBean.class);
                        if (appointmentViewBean != null) {
                            // Any other status leaves the screen as the layout set it.
                            if (appointmentViewBean.getStatus().equals("1")) {
                                setValue();
                            }

                        }

                        break;
                }
            }

            ;

        };
    }
    private void setValue() {
        try {
            // States other than -1, 0 and 1 set no status line but still fall through to the
            // summary below.
            switch (appointmentViewBean.getAppointment().getState()){
                case -1:
                    ivState.setVisibility(View.GONE);
                    tvState.setText(Html.fromHtml("<font color='#ff3d3d'>对不起，医师拒绝了您的预约</font><br/><font color='#666666'>  理由："+appointmentViewBean.getAppointment().getRejectReason()+"</font>"));
                    btSeach.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    ivState.setVisibility(View.GONE);
                    tvState.setText(Html.fromHtml("<font color='#f6822b'>请耐心等待医师处理</font>"));

                    break;
                case 1:
                    ivState.setVisibility(View.VISIBLE);
                    tvState.setText(Html.fromHtml("<font color='#20a871'>已经成功预约医师</font>"));

                    // ViewStub.inflate works once; a second state 1 reply would throw here, and
                    // the catch below would absorb it, leaving the summary unchanged.
                    View mapView=mapStub.inflate();
                    subViews(mapView);
                    // Width and height both take MyApplocation.width, so the map is a square as
                    // wide as that value.
                    ViewGroup.LayoutParams layoutParams = mv.getLayoutParams();
                    layoutParams.width = MyApplocation.width;
                    layoutParams.height = MyApplocation.width;
                    String start = appointmentViewBean.getAppointment().getStartTime();
                    String end = appointmentViewBean.getAppointment().getEndTime();
                    // For a 19-character start value the first 16 characters are kept, then a dash
                    // and characters 11 to 15 of the end value are appended; values of 16
                    // characters or fewer add nothing.
                    String apptime = "";
                    if (!TextUtils.isEmpty(start)) {
                        if (start.length() > 16) {
                            apptime = apptime + start.substring(0, 16);
                        }
                    }
                    if (!TextUtils.isEmpty(end)) {
                        if (end.length() > 16) {
                            apptime = apptime + "-" + end.substring(11, 16);
                        }

                    }
                    tvTime.setText(apptime);
                    // The MapView is created before init, which asks it for its map.
                    mv.onCreate(savedInstanceState);
                    init();

                    break;
            }
            String content="";
            if(!StringUtil.isBlank(appointmentViewBean.getAppointment().getDoctor().getName())) {
                content = content + "预约医师：" + appointmentViewBean.getAppointment().getDoctor().getName()+"\n" ;
            }
            if(!StringUtil.isBlank(appointmentViewBean.getAppointment().getDoctor().getHospital().getAddress())) {
                content = content + "医院地址：" + appointmentViewBean.getAppointment().getDoctor().getHospital().getAddress() +"\n" ;
            }
            if(!StringUtil.isBlank(appointmentViewBean.getAppointment().getAddTime())) {
                // Accepted appointments already show their start and end in tvTime, so addTime is
                // listed only for the other states.
                if(appointmentViewBean.getAppointment().getState()!=1){
                    content = content + "预约时间：" + appointmentViewBean.getAppointment().getAddTime() +"\n" ;
                }
            }
            if(!StringUtil.isBlank(appointmentViewBean.getAppointment().getWaitPay())) {
                content = content + "门诊待支付：" + appointmentViewBean.getAppointment().getWaitPay() +"\n" ;
            }
            if(!StringUtil.isBlank(appointmentViewBean.getAppointment().getDescription())) {
                content = content + "病症描述：" + appointmentViewBean.getAppointment().getDescription() +"\n" ;
            }
            tvContent.setText(content);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Null until init first runs, which makes init's body run only once.
     */
    private AMap aMap;
    private UiSettings mUiSettings;
    private CameraUpdate mUpdata;
    /**
     * Runs once per map: the camera centres on the stored lat/lng at zoom 15, tilt 0, bearing 30.
     * Without a stored lat/lng (no location fix yet) the map keeps its default view and no marker.
     */
    private void init() {
        if (aMap == null) {
            aMap = mv.getMap();
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setCompassEnabled(true);
            if (StringUtil.isBlank(SharedUtils.getLat(this)) || StringUtil.isBlank(SharedUtils.getLng(this))) {
                return;
            }
            mUpdata = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(SharedUtils.getLat(this)), Double.parseDouble(SharedUtils.getLng(this))), 15, 0, 30));
            aMap.moveCamera(mUpdata);
            drawMarkers();

        }
    }
    /**
     * Parses the stored lat/lng without checking them, so it relies on init having returned early
     * when either is blank.
     */
    public void drawMarkers() {
        marker = aMap.addMarker(new MarkerOptions()
                .position(new LatLng(Double.parseDouble(SharedUtils.getLat(this)), Double.parseDouble(SharedUtils.getLng(this))))
                .icon(BitmapDescriptorFactory
                        .defaultMarker(210.0F))
                .draggable(true));
        marker.showInfoWindow();

    }
    private void  subViews(View sub) {
        llbg = (MapContainer) sub.findViewById(R.id.llbg);
        rlTime = (RelativeLayout) sub.findViewById(R.id.rlTime);
        tvTime = (TextView) sub.findViewById(R.id.tvTime);
        mv = (MapView) sub.findViewById(R.id.mv);

        // Hands the outer ScrollView to the map container.
        llbg.setScrollView(sl);
    }
    /**
     * Needs Constants.loginBean to be set; the reply comes back to OnReceive under the same
     * request name.
     */
    private void getDateils(){
        params=new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        params.put("id",id);
        pullpost("appointment/view", params);
    }
}
