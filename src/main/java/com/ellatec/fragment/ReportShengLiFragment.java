/*
 * Shows one stored report. It reads a ReportSuperBean from the fragment arguments, parses its
 * comma-separated heart-rate, blood-pressure and index strings into integer lists, and feeds them
 * to three chart views. Alarms are first loaded from the local LitePal table and are then replaced
 * by the server's report/detail reply, which is also passed to SaveService. Receive tags each
 * network reply by request name and queues it on a Handler, so all UI updates run in
 * handleMessage. The star bar's value reaches the score field through clear, and a successful
 * rating or comment hides the rating panel and notifies the RatingListener.
 */
package com.ellatec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.Inteface;
import com.bangqu.base.fragment.BaseFragment;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.bangqu.view.ScrollListView;
import com.ellatec.R;
import com.ellatec.activity.WebSetActivity;
import com.ellatec.adapter.AlarmAdapter;
import com.ellatec.bean.PublicBean;
import com.ellatec.bean.ReportDetailBean;
import com.ellatec.bean.alarm.AlarmLocalBean;
import com.ellatec.bean.report.ReportSuperBean;
import com.ellatec.dialog.RatingbarDialog;
import com.ellatec.listener.ClearListener;
import com.ellatec.listener.RatingListener;
import com.ellatec.listener.ReplyListener;
import com.ellatec.service.SaveService;
import com.ellatec.util.Constants;
import com.ellatec.view.BloodView;
import com.ellatec.view.ChartView;
import com.ellatec.view.LineChartView;
import com.ellatec.view.StarBarView;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ReportShengLiFragment extends BaseFragment implements ClearListener, ReplyListener {
    private ChartView chartView;
    private BloodView bloodView;
    private LineChartView lineChartView;
    private TextView tvAlarm;
    private ScrollListView lvAlarm;
    AlarmAdapter alarmAdapter;
    private TextView maxPbm,minPbm,ragPbm;
    /**
     * Reassigned on every Receive call, so each reply travels in its own Message.
     */
    private Message msg;
    private Handler handler;
    /**
     * Upper and lower blood-pressure series, filled from getUpBloods and getDownBloods and drawn
     * by bloodView.
     */
    ArrayList<Integer> up = new ArrayList<Integer>();
    ArrayList<Integer> down = new ArrayList<Integer>();
    /**
     * Per-minute heart-rate values parsed from getEcgs, drawn by lineChartView and used for the
     * max, min and average labels.
     */
    ArrayList<Integer> ecgValues = new ArrayList<Integer>();
    ArrayList<Integer> qxIndexValues = new ArrayList<Integer>();
    private StarBarView sbvStarbar;
    private Button btPingLun;
    private LinearLayout ll_pinglun;
    ReportSuperBean reportSuperBean;
    /**
     * Last rating the user chose, set by clear from the star bar or by ratingReport. It is also
     * sent with a comment and passed to the RatingListener on success.
     */
    float score = 0;
    /**
     * Shared by the adapter, getAlarm, setAlarm and the item click handler. Item positions in the
     * list index straight into it, so it must be changed only on the UI thread, followed by
     * notifyDataSetChanged.
     */
    List<AlarmLocalBean> alarmBeenList = new ArrayList<AlarmLocalBean>();

    private RatingListener ratingListener;

    /**
     * Optional. Both success branches in the handler check it for null before calling it.
     */
    public void setRatingListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btPingLun://测评
                // The dialog returns a float, and ratingReport sends it as an int.
                new RatingbarDialog(getActivity(), new RatingbarDialog.RatingListener() {
                    @Override
                    public void onRatingConfirm(float score) {
                        Log.e("Rating",score+"");
                        ratingReport(score);
                    }
                },"取消","确定").show();
                break;
            case R.id.tvAlarm:
                // With no alarms the toggle does nothing, so an empty list can never be expanded.
                if(alarmBeenList.size()<1)break;
                // The selected state mirrors the list's visibility and lets the label's drawable
                // reflect whether the list is open.
                tvAlarm.setSelected(tvAlarm.isSelected() ? false : true);
                if(lvAlarm.getVisibility() == View.VISIBLE){
                    lvAlarm.setVisibility(View.GONE);
                }else{
                    lvAlarm.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void setContentView() {
        layout_2 = R.layout.fragment_zb_shengli;
    }

    @Override
    public void initViews() {
        initHandler();
        assignViews();

    }

    @Override
    public void initDatas() {
        alarmAdapter = new AlarmAdapter(alarmBeenList,getActivity());
        lvAlarm.setAdapter(alarmAdapter);
        // This assumes the caller always sets arguments. A missing "reportSuperBean" entry gives
        // null, which skips all parsing below and leaves the charts empty.
        reportSuperBean = (ReportSuperBean) getArguments().getSerializable("reportSuperBean");
        try {
            if (reportSuperBean!=null) {
                // A positive score means the report was already rated, so the rating panel is
                // hidden.
                if(reportSuperBean.getScore()>0){
                    sbvStarbar.setStarRating(reportSuperBean.getScore());
                    ll_pinglun.setVisibility(View.GONE);
                }
                // Called before the charts are filled. The local alarms appear at once, and the
                // server request finishes later in the handler.
                getAlarm();
                if(StringUtil.isBlank(reportSuperBean.getEcgs())){
                    minPbm.setText("无心率数据");
                }
                if (!StringUtil.isBlank(reportSuperBean.getEcgs())) {
                    ecgValues.clear();
                    List<String> ecgss = StringUtil.getList(reportSuperBean.getEcgs(),",");
                    // Starting min at 200 and max at 0 means the first value replaces both. Values
                    // above 200 still update min, because each comparison uses >= and <=. For
                    // "72,80,,65" the blank entry is skipped, giving max 80, min 65 and average
                    // 217/3 = 72 after integer division.
                    int max=0;
                    int min=200;
                    int totle=0;
                    for(String s:ecgss){
                        if(!StringUtil.isBlank(s)){
                            int  rate =Integer.parseInt(s);
                            if (max<=rate){
                                max=rate;
                            }
                            if (min>=rate){
                                min=rate;
                            }
                            totle+=rate;
                            ecgValues.add(Integer.parseInt(s));
                        }
                    }
                    maxPbm.setText("最高:"+max+"次/分");
                    minPbm.setText("最低:"+min+"次/分");
                    ragPbm.setText("平均:"+totle/ecgValues.size()+"次/分");
                }
                // Only a non-blank upper series triggers parsing. The lower series is then parsed
                // from getDownBloods, and the two lists may end up with different lengths.
                if (!StringUtil.isBlank(reportSuperBean.getUpBloods()) ) {
                    up.clear();
                    down.clear();
                    for(String s:StringUtil.getList(reportSuperBean.getUpBloods(),",")){
                        if(!StringUtil.isBlank(s))
                            up.add(Integer.parseInt(s));
                    }
                    for(String s:StringUtil.getList(reportSuperBean.getDownBloods(),",")){
                        if(!StringUtil.isBlank(s))
                            down.add(Integer.parseInt(s));
                    }
                }
                if (!StringUtil.isBlank(reportSuperBean.getQxIndexs())) {
                    qxIndexValues.clear();
                    for(String s:StringUtil.getList(reportSuperBean.getQxIndexs(),",")){
                        if(!StringUtil.isBlank(s))
                            qxIndexValues.add(Integer.parseInt(s));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (bloodView != null) {
            bloodView.setUpDown(up, down);
            // substring(10, 16) keeps a six-character slice. For a timestamp shaped like
            // yyyy-MM-dd HH:mm:ss, that is the separating space plus HH:mm. A null bean or null
            // time gives an empty label instead.
            bloodView.setTime(reportSuperBean!=null&&reportSuperBean.getStartTime()!=null?reportSuperBean.getStartTime().substring(10, 16):"",reportSuperBean!=null&&reportSuperBean.getEndtime()!=null?reportSuperBean.getEndtime().substring(10, 16):"");
            // Heart rate and blood pressure share a 0–200 axis, while chartView below uses 20.
            bloodView.setMaxYValue(200);
        }
        if (lineChartView != null) {
            lineChartView.setYItem(ecgValues);
            lineChartView.setTime(reportSuperBean!=null&&reportSuperBean.getStartTime()!=null?reportSuperBean.getStartTime().substring(10, 16):"",reportSuperBean!=null&&reportSuperBean.getEndtime()!=null?reportSuperBean.getEndtime().substring(10, 16):"");
            lineChartView.setMaxYValue(200);
        }
        if (chartView != null) {
            chartView.setYItem(qxIndexValues);
            chartView.setTime(reportSuperBean!=null&&reportSuperBean.getStartTime()!=null?reportSuperBean.getStartTime().substring(10, 16):"",reportSuperBean!=null&&reportSuperBean.getEndtime()!=null?reportSuperBean.getEndtime().substring(10, 16):"");
            chartView.setMaxYValue(20);
        }
    }

    @Override
    public void setDatas() {
        // The fragment itself receives star changes through ClearListener.clear, which stores them
        // in score.
        sbvStarbar.setLinstener(this);
    }

    @Override
    public void setListener() {
        tvAlarm.setOnClickListener(this);
        btPingLun.setOnClickListener(this);
        tvAlarm.setOnClickListener(this);
        lvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The intent field comes from BaseFragment and is reused by setAlarm. The opened
                // page is the server's alarm view for the tapped row, authenticated by the current
                // access token in the query string.
                intent = new Intent(getActivity(), WebSetActivity.class);
                intent.putExtra("title","报警详情");
                intent.putExtra("doctorId",reportSuperBean.getDoctorId());
                intent.putExtra("url", Inteface.BASE_URL+"alarm/view.jsp?accessToken="+ Constants.loginBean.getAccessToken().getAccessToken()+"&id="+alarmBeenList.get(position).getAlarmid());
                Jump(intent);
            }
        });
    }

    @Override
    public void ResumeDatas() {

    }


    private void assignViews() {
        lineChartView = (LineChartView)view.findViewById(R.id.lineChartView);
        tvAlarm = (TextView)view.findViewById(R.id.tvAlarm);
        lvAlarm = (ScrollListView) view.findViewById(R.id.lvAlarm);
        bloodView = (BloodView)view.findViewById(R.id.bloodView);
        chartView =(ChartView) view.findViewById(R.id.chartView);
        sbvStarbar = (StarBarView)view.findViewById(R.id.sbv_starbar);
        btPingLun = (Button) view.findViewById(R.id.btPingLun);
        ll_pinglun = (LinearLayout) view.findViewById(R.id.ll_pinglun);
        maxPbm= (TextView)  view.findViewById(R.id.max_pbm);
        minPbm= (TextView)  view.findViewById(R.id.min_pbm);
        ragPbm= (TextView)  view.findViewById(R.id.rag_pbm);
    }


    @Override
    public void Receive(String requestname, String response) {
        msg = new Message();
        msg.obj = response;
        if(requestname.equals("doctor-comment/save")){
            msg.what=1;
        }else if(requestname.equals("report/detail")){
            msg.what=2;
        }else if(requestname.equals("report/editScore")){
            msg.what=3;
        }
        handler.sendMessage(msg);
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread that runs initViews. That is
        // why Receive can be called from the network callback while the views are only touched
        // here.
        handler =new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch (msg.what){
                    case 1:
                        PublicBean publicBean = JSONObject.parseObject(msg.obj.toString(), PublicBean.class);
                        if ("1".equals(publicBean.getStatus())){
                            ll_pinglun.setVisibility(View.GONE);
                            if (ratingListener !=null){
                                ratingListener.ratingListener(true,score);
                            }
                        }
                        ToastUtil.showShort(getActivity(),publicBean.getMsg());
                        break;
                    case 2:
                        ReportDetailBean reportDetailBean = JSONObject.parseObject(msg.obj.toString(), ReportDetailBean.class);
                        // A non-"1" status leaves the locally loaded alarms untouched. On success
                        // they are discarded and rebuilt from the server copy.
                        if (reportDetailBean.getStatus().equals("1")) {
                            alarmBeenList.clear();
                            alarmAdapter.notifyDataSetChanged();
                            // The count label is reset before setAlarm, so it shows only the unit
                            // when the server returns no alarms.
                            tvAlarm.setText("条");
                            setAlarm(reportDetailBean);
                        }
                        break;
                    case 3:
                        Log.e("Response",msg.obj.toString());
                        PublicBean publicBean1 = JSONObject.parseObject(msg.obj.toString(), PublicBean.class);
                        ToastUtil.showShort(getActivity(),publicBean1.getMsg());
                        if ("1".equals(publicBean1.getStatus())){
                            // Uses the float kept in score, not the truncated int sent to the
                            // server. A 3.5 rating shows 3.5 stars although 3 was stored remotely.
                            sbvStarbar.setStarRating(score);
                            ll_pinglun.setVisibility(View.GONE);
                            if (ratingListener !=null){
                                ratingListener.ratingListener(true,score);
                            }
                        }
                        break;
                }
            }
        };
    }
    private void setAlarm(ReportDetailBean reportDetailBean) {
        // Acts only when the report has at least one alarm count. Otherwise the list cleared by
        // the caller stays empty.
        if (reportDetailBean.getReport() !=null && reportDetailBean.getReport().getAlarmCounts() != null
                && reportDetailBean.getReport().getAlarmCounts().size() !=0){
            if(reportDetailBean.getReport().getScore()>0){
                sbvStarbar.setStarRating(reportDetailBean.getReport().getScore());
                ll_pinglun.setVisibility(View.GONE);
            }
            // Each server alarm becomes an AlarmLocalBean that copies the report's id, start time,
            // duration, user and plan ids. setUpload("true") marks it as already known to the
            // server.
            for (ReportDetailBean.ReportBean.AlarmCountsBean alarmCountsBean:reportDetailBean.getReport().getAlarmCounts()) {
                AlarmLocalBean  alarmLocalBean = new AlarmLocalBean();
                alarmLocalBean.setReportSuperId(reportDetailBean.getReport().getId()+"");
                alarmLocalBean.setAlarmid(alarmCountsBean.getId()+"");
                alarmLocalBean.setAlarmName(alarmCountsBean.getName());
                alarmLocalBean.setType(alarmCountsBean.getType()+"");
                alarmLocalBean.setSequence(alarmCountsBean.getSequence()+"");
                alarmLocalBean.setStartTime(reportDetailBean.getReport().getStartTime());
                alarmLocalBean.setLongTime(reportDetailBean.getReport().getLongTime()+"");
                alarmLocalBean.setUserId(reportDetailBean.getReport().getUser().getId()+"");
                alarmLocalBean.setPlanId(reportDetailBean.getReport().getPlan().getId()+"");
                alarmLocalBean.setUpload("true");
                alarmBeenList.add(alarmLocalBean);
            }
            // Hands the whole rebuilt list to SaveService with type "alarm", so the local table
            // can be refreshed. getAlarm later matches rows on userId and startTime.
            intent = new Intent(getActivity(),  SaveService.class);
            intent.putExtra("type","alarm");
            Bundle bundle = new Bundle();
            bundle.putSerializable("alarmBeenList", (Serializable)alarmBeenList);
            intent.putExtras(bundle);
            getActivity().startService(intent);
            if (alarmBeenList.size()>0){
                tvAlarm.setText(alarmBeenList.size()+"条");
            }else {
                tvAlarm.setText("条");
            }
            alarmAdapter.notifyDataSetChanged();

        }
    }
    /**
     * The null check lets the host call this before assignViews has run, in which case the call
     * does nothing.
     */
    public void setPingfen(boolean isGone) {
         if (ll_pinglun!=null){
             if (isGone){
                 ll_pinglun.setVisibility(View.GONE);
             }else {
                 ll_pinglun.setVisibility(View.VISIBLE);
             }
         }
    }

@Override
    public void clear(int position) {
        LogUtils.e(TAG,"sore:----"+position);
        // The star bar passes an int position, which becomes the score, for example position 4
        // gives score 4.0.
        score = position;
    }

    @Override
    public void replyListener(String content) {
        reply(content);
    }
    private void reply(String content) {
        params = new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        params.put("doctorComment.doctor.id",reportSuperBean.getDoctorId());
        params.put("doctorComment.content",content);
        // The score is sent only once the user has picked stars. A zero score posts the comment
        // alone.
        if (score>0) {
            params.put("doctorComment.score",score);
        }
        post("doctor-comment/save",params);
    }
    private void getAlarm() {
        try{
            // Shows alarms saved earlier for the same user and report start time right away. Any
            // LitePal failure is printed, and the server request below is still made.
            alarmBeenList.addAll(DataSupport.where("userId = ? and startTime = ?",Constants.loginBean.getUser().getId(),reportSuperBean.getStartTime())
                    .find(AlarmLocalBean.class));
            alarmAdapter.notifyDataSetChanged();
            if(alarmBeenList.size()>0){
                tvAlarm.setText(alarmBeenList.size()+"条");
            }
        }catch ( Exception e){e.printStackTrace();}
        params = new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        // Without a bean the request is sent with only the access token.
        if (reportSuperBean !=null){
            params.put("id", reportSuperBean.getReportSuperId());
        }
        pullpost("report/detail",params);
    }
    private void ratingReport(float rating) {
        params = new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        params.put("id",reportSuperBean.getReportSuperId());
        // The cast drops the fraction. The full float is kept in score so the handler can show it
        // once editScore succeeds.
        params.put("report.score", (int)rating);
        score = rating;
        post("report/editScore",params);
    }


}
