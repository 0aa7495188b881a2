/*
 * Shows the logged-in user's course reports in a pull-to-refresh list. Rows come first from the
 * local LitePal cache and then, one page at a time, from the "course-report/mine" request.
 * onResume loads the cached rows and asks for page 1. Refresh resets begin to 1 and load-more
 * increments it, and both then call getMyReport. Receive hands the raw response to a handler that
 * parses it and appends rows to list and matching doctor-comment flags to comments. The two lists
 * stay index-aligned so a tap can pass the right flag to ReportActivity.
 */
package com.ellatec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.bangqu.base.fragment.BaseFragment;
import com.bangqu.utils.NetUtil;
import com.bangqu.view.HeaderLoadingView;
import com.ellatec.R;
import com.ellatec.activity.ReportActivity;
import com.ellatec.adapter.ReportAdapter;
import com.ellatec.bean.CourseReportBean;
import com.ellatec.bean.ReportMineBean;
import com.ellatec.bean.report.ReportSuperBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.service.SaveService;
import com.ellatec.util.Constants;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 理疗报告
 */
public class PhysiotheraReportFragment extends BaseFragment implements OnRecyclerViewItemClickListener {

    /**
     * Pull-to-refresh container; its pull-up loading is switched on by a first-page response and
     * off when a page has fewer than 10 reports or none.
     */
    private XRefreshView xrview;
    private RecyclerView rvview;
    ReportAdapter reportAdapter;
    /**
     * Page number sent as query.begin; the value 1 marks a first-page load, whose response
     * replaces every row.
     */
    int begin = 1;
    private Message msg;
    private Handler handler;
    private LinearLayout loadingView;
    /**
     * Rows handed to the adapter in setDatas; changes appear after notifyDataSetChanged.
     */
    List<ReportSuperBean> list = new ArrayList<>();
    /**
     * One flag per server row, appended in the same order as list, telling whether that report has
     * a doctor comment.
     */
    List<Boolean> comments = new ArrayList<>();

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        layout_2 = R.layout.fragment_mine_physiothera;
        // Builds the handler during setup so it exists before Receive posts responses to it.
        initHandler();
    }

    @Override
    public void initViews() {
        xrview = (XRefreshView) view.findViewById(R.id.xrview);
        rvview = (RecyclerView) view.findViewById(R.id.rvview);
        loadingView = (LinearLayout) view.findViewById(R.id.loading_view);
    }

    @Override
    public void initDatas() {
        // Pull-up stays off until a first page with results arrives.
        xrview.setPullLoadEnable(false);//设置上拉
        xrview.setPinnedTime(100);
        xrview.setMoveForHorizontal(true);
        rvview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvview.setLayoutManager(layoutManager);
        //加载动画
        HeaderLoadingView header = new HeaderLoadingView(getContext());
        xrview.setCustomHeaderView(header);
    }

    @Override
    public void setDatas() {
        // The fragment is passed as the item click listener, so taps arrive in OnItemClick with
        // the row position.
        reportAdapter = new ReportAdapter(getActivity(), this, list);
        rvview.setAdapter(reportAdapter);
        // The empty layout is shown until a non-empty page turns it off.
        xrview.setEmptyView(R.layout.sub_empty);
        xrview.enableEmptyView(true);
    }

    @Override
    public void setListener() {
        xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Waits 1000 ms, then restarts from page 1 on the thread that delivered onRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        begin = 1;
                        //从网络获取数据
                        getMyReport();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Moves to the next page before requesting; after page 1 this asks for
                        // page 2.
                        begin++;
                        //从网络获取数据
                        getMyReport();
                    }
                }, 500);

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a login nothing is loaded or requested.
        if (Constants.loginBean != null) {
            try {
                // The cached rows for the logged-in user replace the list. They have no comment
                // flags, so comments stays empty until the first page arrives and refills both.
                list.clear();
                comments.clear();
                // Reads only cached rows whose userId equals the logged-in user's id.
                list.addAll(DataSupport.where("userId = ? ", Constants.loginBean.getUser().getId()).find(ReportSuperBean.class));
                reportAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Page 1 is requested so the server response replaces the cached rows just shown.
            begin = 1;
            getMyReport();
        }

    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void OnItemClick(View view, int position) {
        intent = new Intent(getActivity(), ReportActivity.class);
        intent.putExtra("id", "" + list.get(position).getPlanId());
        intent.putExtra("reportId", list.get(position).getReportSuperId());
        intent.putExtra("list", true);
        // locally cached reports have no comment flag
        intent.putExtra("ispl", position < comments.size() && comments.get(position));
        Jump(intent);
    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }

    @Override
    public void Receive(String requestname, String response) {
        // A fresh Message is built per response; only "course-report/mine" sets what to 1, and
        // other names leave it 0, which the handler ignores.
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("course-report/mine")) {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        loadingView.setVisibility(View.GONE);
                        xrview.setVisibility(View.VISIBLE);
                        // A first-page response clears both lists, including cached rows, and
                        // re-enables pull-up before the new rows are added.
                        if (begin == 1) {
                            list.clear();
                            comments.clear();
                            xrview.setPullLoadEnable(true);//设置上拉
                        }
                        // The code checks for a null result before reading the status.
                        CourseReportBean courseReportBean = JSONObject.parseObject(msg.obj.toString(), CourseReportBean.class);
                        // A page counts as successful only when status is "1" and it holds at
                        // least one report.
                        if (courseReportBean != null && courseReportBean.getStatus().equals("1") && courseReportBean.getCourseReports() != null && courseReportBean.getCourseReports().size() > 0) {
                            xrview.enableEmptyView(false);
                            setCouresReport(courseReportBean);
                            // A short page is taken as the last one: 7 reports turn pull-up off.
                            // Exactly 10 leave it on, and if the next page comes back empty the
                            // else branch turns it off.
                            if (courseReportBean.getCourseReports().size() < 10) {
                                xrview.setPullLoadEnable(false);//设置上拉
                            }
                        } else {
                            // A failed or empty page stops further loading; the empty view is only
                            // shown for page 1, so rows from earlier pages stay visible.
                            xrview.setPullLoadEnable(false);//设置上拉

                            if (begin == 1) {
                                xrview.enableEmptyView(true);

                            }
                        }
                        // Both indicators are stopped because either gesture may have started this
                        // request.
                        xrview.stopLoadMore();
                        xrview.stopRefresh();
                        reportAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void setCouresReport(CourseReportBean courseReportBean) {
        // Each server report becomes one ReportSuperBean; a missing doctor gives empty name and
        // id, and the user id comes from the current login.
        for (CourseReportBean.CourseReportsBean reportBean : courseReportBean.getCourseReports()) {
            ReportSuperBean superBean = new ReportSuperBean();
            superBean.setReportSuperId(reportBean.getId() + "");
            superBean.setPlanId(reportBean.getPlan().getId() + "");
            superBean.setPlanName(reportBean.getPlan().getName());
            superBean.setUserId(Constants.loginBean.getUser().getId());
            superBean.setCategray(reportBean.getPlan().getType());
            superBean.setDoctorName(reportBean.getDoctor() != null ? reportBean.getDoctor().getName() : "");
            superBean.setDoctorId(reportBean.getDoctor() != null ? reportBean.getDoctor().getId() + "" : "");
            superBean.setIndex(reportBean.getCount());
            superBean.setToatle(reportBean.getPlan().getTotal());
            superBean.setStartTime(reportBean.getStartTime());
            superBean.setEndtime(reportBean.getEndTime());
            superBean.setLongTime(reportBean.getLongTime());
            superBean.setEcgs(reportBean.getPoints());
            superBean.setUpBloods(reportBean.getUpBloods());
            superBean.setDownBloods(reportBean.getDownBloods());
            superBean.setXxgIndexs(reportBean.getAngiocarpy());
            superBean.setQxIndexs(reportBean.getEmotional());
            superBean.setSxIndexs(reportBean.getPhysical());
            superBean.setXlIndexs(reportBean.getPsychological());
            superBean.setUpload("true");
            list.add(superBean);
            // The flag is added in the same pass as the row, so comments.get(i) belongs to
            // list.get(i).
            comments.add(reportBean.getDoctorComment() != null);
        }
    }

    /**
     * Maps ReportMineBean reports the same way as setCouresReport but adds no comment flags, then
     * asks SaveService to store the rows.
     */
    private void setReport(ReportMineBean reportMineBean) {
        for (ReportMineBean.ReportsBean reportBean : reportMineBean.getReports()) {
            ReportSuperBean superBean = new ReportSuperBean();
            superBean.setReportSuperId(reportBean.getId() + "");
            superBean.setPlanId(reportBean.getPlan().getId() + "");
            superBean.setPlanName(reportBean.getPlan().getName());
            superBean.setUserId(Constants.loginBean.getUser().getId());
            superBean.setCategray(reportBean.getPlan().getType());
            superBean.setDoctorName(reportBean.getDoctor() != null ? reportBean.getDoctor().getName() : "");
            superBean.setDoctorId(reportBean.getDoctor() != null ? reportBean.getDoctor().getId() + "" : "");
            superBean.setIndex(reportBean.getCount());
            superBean.setToatle(reportBean.getPlan().getTotal());
            superBean.setStartTime(reportBean.getStartTime());
            superBean.setEndtime(reportBean.getEndTime());
            superBean.setLongTime(reportBean.getLongTime());
            superBean.setEcgs(reportBean.getPoints());
            superBean.setUpBloods(reportBean.getUpBloods());
            superBean.setDownBloods(reportBean.getDownBloods());
            superBean.setXxgIndexs(reportBean.getAngiocarpy());
            superBean.setQxIndexs(reportBean.getEmotional());
            superBean.setSxIndexs(reportBean.getPhysical());
            superBean.setXlIndexs(reportBean.getPsychological());
            superBean.setUpload("true");
            list.add(superBean);
        }
        intent = new Intent(getActivity(), SaveService.class);
        intent.putExtra("type", "report");
        Bundle bundle = new Bundle();
        // Sends the whole list, not just this page's rows, under "reportlist", with type "report"
        // selecting the save action.
        bundle.putSerializable("reportlist", (Serializable) list);
        intent.putExtras(bundle);
        getActivity().startService(intent);
    }

    private void getMyReport() {
        if (Constants.loginBean != null) {
            // With no network the indicators are stopped and no request is sent, so the handler
            // never runs.
            if (!NetUtil.checkNet(getActivity())) {
                xrview.stopRefresh();
                xrview.stopLoadMore();
            } else {
                params = new RequestParams();
                params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
                params.put("query.begin", begin);
                // The response comes back through Receive under this same request name.
                pullpost("course-report/mine", params);
            }
        }
    }
}
