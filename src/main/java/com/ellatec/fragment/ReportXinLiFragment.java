/*
 * Shows a report's three line charts and its star rating, and lets the user rate the report or
 * post a comment to the report's doctor. initDatas takes the ReportSuperBean from the fragment
 * arguments, fills one value list from it or from a built-in series, and hands that list to all
 * three charts. Requests go out through post or pullpost. Their responses come back through
 * Receive, which tags each with a code and passes it to the Handler built in initHandler, where
 * the result is parsed and ll_pinglun is hidden on success. The score field links the rating
 * steps: clear or ratingReport sets it, and reply and the success handling read it.
 */
package com.ellatec.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.fragment.BaseFragment;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.bean.PublicBean;
import com.ellatec.bean.ReportDetailBean;
import com.ellatec.bean.report.ReportSuperBean;
import com.ellatec.dialog.RatingbarDialog;
import com.ellatec.listener.ClearListener;
import com.ellatec.listener.RatingListener;
import com.ellatec.listener.ReplyListener;
import com.ellatec.util.Constants;
import com.ellatec.view.ChartView;
import com.ellatec.view.StarBarView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class ReportXinLiFragment  extends BaseFragment implements ClearListener, ReplyListener {

    private ChartView qingxuView;
    private ChartView shengxinView;
    private ChartView shengxinJView;

    /**
     * Starts empty; initDatas appends either the default series or the server values, and the same
     * instance is passed to all three charts.
     */
    ArrayList<Integer> chartValues = new ArrayList<>();
    private StarBarView sbvStarbar;
    private Handler handler;
    private Button btPingLun;
    private LinearLayout ll_pinglun;
    ReportSuperBean reportsBean;
    /**
     * Pending rating: clear sets it to the star index and ratingReport sets it to the dialog
     * value; reply sends it only when it is above zero.
     */
    float score = 0;
    private RatingListener ratingListener;
    /**
     * Holds the latest response message; Receive creates a new Message on each call.
     */
    private Message msg;

    public ReportXinLiFragment(){

    }
    public void setRatingListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }


    /**
     * Needs the inflated view; initViews calls it after the handler has been created.
     */
    private void assignViews(){
        qingxuView = (ChartView) view.findViewById(R.id.qingxuView);
        shengxinView = (ChartView) view.findViewById(R.id.shengxinView);
        shengxinJView = (ChartView) view.findViewById(R.id.shengxinJView);
        sbvStarbar = (StarBarView) view.findViewById(R.id.sbv_starbar);
        btPingLun = (Button) view.findViewById(R.id.btPingLun);
        ll_pinglun = (LinearLayout) view.findViewById(R.id.ll_pinglun);

    }

    @Override
    public void setContentView() {
        layout_2 = R.layout.fragment_zb_xinli;
    }

    @Override
    public void initViews() {
        // The handler must exist before any response arrives, because Receive hands every response
        // to it.
        initHandler();
        assignViews();
    }

    @Override
    public void initDatas() {

        // The bean may be null; the null checks below then keep the default series and leave the
        // time labels empty.
        reportsBean = (ReportSuperBean) getArguments().getSerializable("reportSuperBean");

        // Chart data used when the bean is null or its qxIndexs is blank; 32 values.
        int[] defaultValues = new int[]{4,9,8,7,4,17,10,3,0,8,1,3,6,4,17,2,18,3,5,3,8,15,5,16,3,6,2,6,4,7,3,6};
        for (int i = 0; i < defaultValues.length; i++) {
            chartValues.add(defaultValues[i]);
        }
        try {
            if(reportsBean!=null){

                // A positive stored score means the report is already rated, so the stars show it
                // and the rating panel is hidden.
                if(reportsBean.getScore()>0){
                    sbvStarbar.setStarRating(reportsBean.getScore());
                    ll_pinglun.setVisibility(View.GONE);
                }
                // Replaces the default series with the comma-separated server values. If an entry
                // is not an integer, NumberFormatException is caught below, and chartValues keeps
                // only the entries parsed before it.
                if(!StringUtil.isBlank(reportsBean.getQxIndexs())){
                    chartValues.clear();
                    for(String s:StringUtil.getList(reportsBean.getQxIndexs(),",")){
                        chartValues.add(Integer.parseInt(s));
                    }
                }

            }
        }catch (Exception e){

            e.printStackTrace();
        }
        qingxuView.setYItem(chartValues);
        // The start and end labels take characters 10 to 15 of each time string; for a "yyyy-MM-dd
        // HH:mm:ss" value that is " HH:mm" with its leading space.
        qingxuView.setTime(reportsBean!=null&&reportsBean.getStartTime()!=null? reportsBean.getStartTime().substring(10,16) :"",reportsBean!=null&&reportsBean.getEndtime()!=null? reportsBean.getEndtime().substring(10,16):"" );
        // The top of the Y axis is fixed at 20 for every chart, whatever values were loaded.
        qingxuView.setMaxYValue(20);

        shengxinView.setYItem(chartValues);
        shengxinView.setTime(reportsBean!=null&&reportsBean.getStartTime()!=null? reportsBean.getStartTime().substring(10,16) :"",reportsBean!=null&&reportsBean.getEndtime()!=null? reportsBean.getEndtime().substring(10,16):"" );
        shengxinView.setMaxYValue(20);

        shengxinJView.setYItem(chartValues);
        shengxinJView.setTime(reportsBean!=null&&reportsBean.getStartTime()!=null? reportsBean.getStartTime().substring(10,16) :"",reportsBean!=null&&reportsBean.getEndtime()!=null? reportsBean.getEndtime().substring(10,16):"" );
        shengxinJView.setMaxYValue(20);
    }

    @Override
    public void setDatas() {
        // Star bar touches come back through clear, which records the score.
        sbvStarbar.setLinstener(this);
        // The detail result returns as code 3 in the handler.
        getDetail();

    }

    @Override
    public void setListener() {
        btPingLun.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void Receive(String requestname, String response) {
        // Request names map to codes 1 (comment saved), 2 (score edited) and 3 (report detail).
        // Any other name leaves what at 0, which the default case ignores. Sending through the
        // Handler moves the parsing onto the thread that ran initHandler.
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("doctor-comment/save")) {
            msg.what = 1;
        } else if (requestname.equals("report/editScore")) {
            msg.what = 2;

        } else if (requestname.equals("report/detail")) {
            msg.what = 3;

        }
        handler.sendMessage(msg);
    }

    private void initHandler() {
        handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void
            handleMessage(Message msg) {
                switch (msg.what) {
                    // On status "1" the panel is hidden and the current score goes to the
                    // listener; the server message is shown whether or not the save succeeded.
                    case 1:
                        PublicBean publicBean = JSONObject.parseObject(msg.obj.toString(), PublicBean.class);
                        if("1".equals(publicBean.getStatus())){
                            ll_pinglun.setVisibility(View.GONE);
                            if (ratingListener != null) {
                                ratingListener.ratingListener(true,score);
                            }
                        }
                        ToastUtil.showShort(getActivity(),publicBean.getMsg());




                        break;

                    // score was set in ratingReport before the request went out, so on status "1"
                    // the stars show that value.
                    case 2:
                        Log.e("Response",msg.obj.toString());
                        PublicBean publicBean1 = JSONObject.parseObject(msg.obj.toString(), PublicBean.class);
                        ToastUtil.showShort(getActivity(),publicBean1.getMsg());
                        if("1".equals(publicBean1.getStatus())){
                            sbvStarbar.setStarRating(score);
                            ll_pinglun.setVisibility(View.GONE);
                            if (ratingListener != null) {
                                ratingListener.ratingListener(true,score);
                            }
                        }
                        break;
                    case 3:
                        // Stars change only when status is "1", alarmCounts is non-empty and the
                        // score is positive; otherwise the screen stays as it is.
                        ReportDetailBean reportDetailBean = JSONObject.parseObject(msg.obj.toString(), ReportDetailBean.class);

                        if((reportDetailBean.getStatus()).equals("1")){
                            if(reportDetailBean.getReport()!=null&&reportDetailBean.getReport().getAlarmCounts()!=null&&reportDetailBean.getReport().getAlarmCounts().size()!=0) {
                                if(reportDetailBean.getReport().getScore()>0){
                                    sbvStarbar.setStarRating(reportDetailBean.getReport().getScore());
                                    ll_pinglun.setVisibility(View.GONE);
                                }

                            }
                        }
                        break;

                    default:
                        break;
                }
            }

        };
    }

    /**
     * The int position becomes the pending float score used by reply and by the listener calls in
     * the handler.
     */
    @Override
    public void clear(int position) {
        LogUtils.e(TAG,"sore:----"+position);
        score = position;
    }

    @Override
    public void replyListener(String content) {
        reply(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btPingLun:
               // The confirmed dialog value goes straight to ratingReport, which stores it and
               // sends it.
               RatingbarDialog ratingbarDialog = new RatingbarDialog(getActivity(), new RatingbarDialog.RatingListener() {
                    @Override
                    public void onRatingConfirm(float score) {
                        Log.e("Rating",score+"");

                        ratingReport(score);
                    }
                }, "取消", "确定");
                ratingbarDialog.show();

                break;
        }
    }

    /**
     * Can be called before the views exist; ll_pinglun is then null and the call does nothing.
     */
    public void setPingfen(boolean isGone){
        if(ll_pinglun!=null){
            if(isGone){
                ll_pinglun.setVisibility(View.GONE);
            }else{
                ll_pinglun.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Sends the token, the report's doctor id and the text; doctorComment.score is added only
     * after a positive score was chosen.
     */
    private void reply(String content) {
        params = new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        params.put("doctorComment.doctor.id", reportsBean.getDoctorId());
        params.put("doctorComment.content", content);
        if(score>0){
            params.put("doctorComment.score", score);
        }
        post("doctor-comment/save", params);
    }

    private void ratingReport(float score) {
        params = new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        params.put("id", reportsBean.getReportSuperId());
        // The server receives the score cut to an int (3.5 becomes 3), while the float value is
        // kept in score for the success handling.
        params.put("report.score", (int)score);
        this.score = score;
        post("report/editScore", params);
    }

    /**
     * Without a bean, the request carries only the token and no id.
     */
    private  void  getDetail(){
        params = new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        if(reportsBean!=null){
            params.put("id",reportsBean.getReportSuperId());
        }
        pullpost("report/detail", params);

    }
}
