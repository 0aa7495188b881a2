/*
 * Shows a user's reports one at a time and lets the user step through them, rate them, open the
 * course report page and save the plan as a favorite. Each report gets a ReportShengLiFragment tab
 * and a ReportXinLiFragment tab. initDatas reads the intent extras and the local Prescription,
 * then getMyReport posts the report and user-plan requests. OnReceive turns each reply into a
 * Handler message, and handleMessage parses it. Parsed reports fill list, nowIndex picks the one
 * shown, and every switch of report rebuilds both fragments and calls setReplace. Plan-use records
 * and the collect flag are written to the LitePal database.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.Inteface;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.bean.ShareBean;
import com.bangqu.utils.NetUtil;
import com.bangqu.utils.ToastUtil;
import com.bangqu.view.ShareDialog;
import com.ellatec.R;
import com.ellatec.bean.PublicBean;
import com.ellatec.bean.ReportMineBean;
import com.ellatec.bean.UserPlanMinBean;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.bean.report.ReportSuperBean;
import com.ellatec.bean.report.UseRecordBean;
import com.ellatec.dialog.HintDialog;
import com.ellatec.fragment.ReportShengLiFragment;
import com.ellatec.fragment.ReportXinLiFragment;
import com.ellatec.listener.ConfirmListener;
import com.ellatec.listener.RatingListener;
import com.ellatec.service.SaveService;
import com.ellatec.util.Constants;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Serves as the ConfirmListener for its own save-plan HintDialog, so confirm receives the user's
 * choice.
 */
public class ReportActivity extends BaseActivity implements ConfirmListener {
    /**
     * Tab views in the same order as fragments: index 0 for tvShengli, 1 for tvXinLi. They are
     * filled in setDatas and indexed by setReplace.
     */
    TextView[] tab;
    Prescription prescription;
    private ImageView ivUp;
    private TextView tvStartTime;
    private TextView tvLastTime;
    private ImageView ivDown;
    private TextView tvSeeReport;
    private TextView tvShengli;
    private TextView tvXinLi;
    private Fragment[] fragments;
    ReportShengLiFragment reportShengLiFragment;
    ReportXinLiFragment reportXinLiFragment;
    /**
     * Report currently on screen; once reports have loaded it is the element of list at nowIndex.
     */
    ReportSuperBean reportSuperBean;
    /**
     * Tab that setReplace last highlighted, so the next call can reset its colors.
     */
    int currentTabIndex = 0;
    /**
     * Set by the fragments' rating callback; once true, later fragments are told the rating is
     * done instead of getting a listener.
     */
    private boolean isPingfen = false;
    private Handler handler;
    private Message msg;
    private boolean ispl = false;
    /**
     * Position in list of the report on screen; ivUp moves it toward the end and ivDown back
     * toward 0.
     */
    int nowIndex = 0;
    /**
     * True when opened with the "list" extra; in that case the save-plan prompt is not shown.
     */
    boolean isList = false;
    List<ReportSuperBean> list = new ArrayList<ReportSuperBean>();
    String planId;
    ShareBean shareBean;
    ShareDialog shareDialog;
    String rid;
    /**
     * Becomes true when the first loaded report's index equals its plan total, which enables the
     * course-report link at position 0.
     */
    boolean isOver = false;
    UseRecordBean useRecordBean;

    private void assignViews() {
        ivUp = (ImageView) findViewById(R.id.ivUp);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvLastTime = (TextView) findViewById(R.id.tvLastTime);
        ivDown = (ImageView) findViewById(R.id.ivDown);
        tvSeeReport = (TextView) findViewById(R.id.tvSeeReport);
        tvShengli = (TextView) findViewById(R.id.tvShengli);
        tvXinLi = (TextView) findViewById(R.id.tvXinLi);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivUp:
                // Moves to the next report unless the list is empty or already at the last one.
                // With three reports, taps take nowIndex from 0 to 1 to 2, and a third tap does
                // nothing.
                if (!list.isEmpty() && nowIndex != list.size() - 1) {
                    if (nowIndex < list.size() - 1) {
                        nowIndex++;
                    }
                    // With more than one report there is now an earlier one to go back to, so the
                    // down arrow is shown and the course-report link hidden.
                    if (list.size() > 1) {
                        ivDown.setVisibility(View.VISIBLE);
                        tvSeeReport.setVisibility(View.GONE);
                    }
                    reportSuperBean = list.get(nowIndex);
                    // Start time, and duration in minutes from Constants.getLastTime; a failure
                    // here is printed and the fragments are still rebuilt.
                    try {
                        tvStartTime.setText("开始时间: " + reportSuperBean.getStartTime());
                        tvLastTime.setText("持续时间： " + Constants.getLastTime(reportSuperBean.getStartTime(), reportSuperBean.getEndtime()) + "分钟");
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    // New fragment instances carry the chosen report, because the old ones hold
                    // the previous report in their arguments.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("reportSuperBean", reportSuperBean);
                    reportShengLiFragment = new ReportShengLiFragment();
                    reportXinLiFragment = new ReportXinLiFragment();
                    reportShengLiFragment.setArguments(bundle);
                    reportXinLiFragment.setArguments(bundle);
                    fragments = new Fragment[]{
                            reportShengLiFragment, reportXinLiFragment
                    };
                    setReplace(0);
                }
                break;
            case R.id.ivDown:
                // Going back stops at 0. When it reaches 0 on a course marked over, the
                // course-report link replaces the down arrow, undoing what ivUp did.
                if (nowIndex != 0) {
                    nowIndex--;
                    if (nowIndex == 0 && isOver) {
                        ivDown.setVisibility(View.GONE);
                        tvSeeReport.setVisibility(View.VISIBLE);
                    }
                    reportSuperBean = list.get(nowIndex);
                    try {
                        tvStartTime.setText("开始时间: " + reportSuperBean.getStartTime());
                        tvLastTime.setText("持续时间： " + Constants.getLastTime(reportSuperBean.getStartTime(), reportSuperBean.getEndtime()) + "分钟");
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("reportSuperBean", reportSuperBean);
                    reportShengLiFragment = new ReportShengLiFragment();
                    reportXinLiFragment = new ReportXinLiFragment();
                    reportShengLiFragment.setArguments(bundle);
                    reportXinLiFragment.setArguments(bundle);
                    fragments = new Fragment[]{
                            reportShengLiFragment, reportXinLiFragment
                    };
                    setReplace(0);
                }
                break;
            case R.id.tvSeeReport:
                // Opens the course report page in WebSetActivity. The URL carries the login access
                // token and the report id from the intent, and the doctor id comes from the report
                // on screen.
                intent = new Intent(this, WebSetActivity.class);
                intent.putExtra("title", "疗程报告");
                intent.putExtra("doctorId", reportSuperBean.getDoctorId());
                intent.putExtra("reportId", rid);
                intent.putExtra("planid", planId);
                intent.putExtra("ispl", ispl);
                intent.putExtra(
                        "url", Inteface.BASE_URL + "courseReport/view.jsp?"
                                + "accessToken=" + Constants.loginBean.getAccessToken().getAccessToken()
                                + "&courseReportId=" + rid);
                Jump(intent);
                break;
            case R.id.tvShengli:
                setReplace(0);
                break;
            case R.id.tvXinLi:
                setReplace(1);
                break;
            // Shows the share dialog that initDialog built.
            case R.id.tvRight:
                shareDialog.show();
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_report);
    }

    @Override
    public void initViews() {
        assignViews();
        initHandler();
    }

    @Override
    public void initDatas() {
        setTitle("理疗报告");
        // Intent extras: "list" suppresses the save prompt, "id" is the plan id, "reportId" is the
        // course report id, and "ispl" is passed on to WebSetActivity.
        isList = getIntent().getBooleanExtra("list", false);
        planId = getIntent().getStringExtra("id");
        rid = getIntent().getStringExtra("reportId");
        ispl = getIntent().getBooleanExtra("ispl", false);
        // Local prescription for this plan; when none is stored the save prompt never shows.
        prescription = DataSupport.where("planId = ?", planId).findFirst(Prescription.class);
        transaction = fragmentManager.beginTransaction();
        // The share dialog is built before getMyReport starts the network requests.
        initDialog();
        getMyReport();
    }

    @Override
    public void setDatas() {
        // Order must match fragments, since setReplace uses one index for both arrays.
        tab = new TextView[]{tvShengli, tvXinLi};
    }

    /**
     * Builds both fragments around reportSuperBean and shows the first tab; does nothing before a
     * report has been chosen.
     */
    public void showFragment() {
        if (reportSuperBean != null) {
            reportShengLiFragment = new ReportShengLiFragment();
            reportXinLiFragment = new ReportXinLiFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("reportSuperBean", reportSuperBean);
            reportShengLiFragment.setArguments(bundle);
            reportXinLiFragment.setArguments(bundle);
            fragments = new Fragment[]{
                    reportShengLiFragment, reportXinLiFragment
            };
            setReplace(0);
        }
    }

    @Override
    public void setListener() {
        ivUp.setOnClickListener(this);
        ivDown.setOnClickListener(this);
        tvSeeReport.setOnClickListener(this);
        tvShengli.setOnClickListener(this);
        tvXinLi.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setReplace(int i) {
        // Once a rating has been given, both new fragments are flagged as rated. Otherwise each
        // gets a listener that stores the rating on the shown report and on its list entry. The
        // float is truncated, so a rating of 4.5 becomes score 4.
        if (isPingfen) {
            if (reportShengLiFragment != null)
                reportShengLiFragment.setPingfen(true);
            if (reportXinLiFragment != null)
                reportXinLiFragment.setPingfen(true);
        } else {
            if (reportShengLiFragment != null)
                reportShengLiFragment.setRatingListener(new RatingListener() {

                    @Override
                    public void ratingListener(boolean ratingState, float rating) {
                        isPingfen = ratingState;
                        reportSuperBean.setScore((int) rating);
                        list.get(nowIndex).setScore((int) rating);
                    }
                });
            if (reportXinLiFragment != null)
                reportXinLiFragment.setRatingListener(new RatingListener() {
                    @Override
                    public void ratingListener(boolean ratingState, float rating) {
                        isPingfen = ratingState;
                        reportSuperBean.setScore((int) rating);
                        list.get(nowIndex).setScore((int) rating);
                    }
                });
        }
        try {
            // Replaces the content of llCenter only when the chosen fragment is not already added,
            // then commits. Any exception is printed, and the tab-color steps after it are
            // skipped.
            transaction = fragmentManager.beginTransaction();
            if (!fragments[i].isAdded()) {
                transaction.replace(R.id.llCenter, fragments[i]);
            }
            transaction.commit();
            // 把选中状态移到点击的页卡
            if (currentTabIndex > -1) {
                tab[currentTabIndex].setBackgroundColor(getResources().getColor(R.color.white));
                tab[currentTabIndex].setTextColor(getResources().getColor(R.color.green));
            }
            // The selected tab turns green with white text, and the previous one goes back to
            // white with green text.
            tab[i].setBackgroundColor(getResources().getColor(R.color.green));
            tab[i].setTextColor(getResources().getColor(R.color.white));
            currentTabIndex = i;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnReceive(String requestname, String response) {
        // Maps the request name to a message code: 1 for report/mine, 2 for favorite/save, 3 for
        // user-plan/mine. Any other name leaves what at 0, which handleMessage ignores. Parsing
        // then runs on the thread that created the handler in initHandler.
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("report/mine")) {
            msg.what = 1;
        } else if (requestname.equals("favorite/save")) {
            msg.what = 2;
        } else if (requestname.equals("user-plan/mine")) {
            msg.what = 3;
        }
        handler.sendMessage(msg);
    }

    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        ReportMineBean reportMineBean = JSONObject.parseObject(msg.obj.toString(), ReportMineBean.class);
                        // The list is replaced only when the status is "1" and at least one report
                        // came back; otherwise the shown report stays as it was.
                        if (reportMineBean != null && reportMineBean.getStatus().equals("1")) {
                            if (reportMineBean.getReports() != null && reportMineBean.getReports().size() > 0) {
                                list.clear();
                                setReport(reportMineBean);
                                // setReport can stop early on an exception, so an empty list ends
                                // here without showing anything.
                                if (list.isEmpty()) break;
                                nowIndex = 0;
                                reportSuperBean = list.get(nowIndex);
                                showFragment();
                                try {
                                    tvStartTime.setText("开始时间: " + reportSuperBean.getStartTime());
                                    tvLastTime.setText("持续时间： " + Constants.getLastTime(reportSuperBean.getStartTime(), reportSuperBean.getEndtime()) + "分钟");
                                    // Only the first report is checked. When its index equals the
                                    // plan total, e.g. count 10 on a plan total of 10, the course
                                    // counts as over and the save prompt may appear.
                                    if (reportSuperBean.getIndex() == reportSuperBean.getToatle()) {
                                        isOver = true;
                                        ivDown.setVisibility(View.GONE);
                                        tvSeeReport.setVisibility(View.VISIBLE);
                                        isShowSave();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case 2:
                        PublicBean publicBean = JSONObject.parseObject(msg.obj.toString(), PublicBean.class);
                        if (publicBean != null) {
                            ToastUtil.showShort(ReportActivity.this, publicBean.getMsg());
                            // Any parsed reply, whatever its content, marks the local prescription
                            // as collected and writes that to every row with this plan id.
                            prescription.setCollect(true);
                            prescription.updateAll("planId = ?", planId);
                        }
                        break;
                    case 3:
                        UserPlanMinBean userPlanMinBean = JSONObject.parseObject(msg.obj.toString(), UserPlanMinBean.class);
                        if (userPlanMinBean != null && userPlanMinBean.getStatus().equals("1")) {
                            if (userPlanMinBean.getUserPlans() != null && userPlanMinBean.getUserPlans().size() > 0) {
                                // Stores the server's plan progress in the local database.
                                setPlanUse(userPlanMinBean);
                            }
                        }
                        break;
                }
            }
        };
    }

    private void getMyReport() {
        // Both requests are sent only when NetUtil reports a network; with none, nothing loads.
        if (NetUtil.checkNet(ReportActivity.this)) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            // report/mine is filtered by course report id and plan id; user-plan/mine is requested
            // right after.
            params.put("query.courseReportId", rid);
            params.put("query.planId", planId);
            pullpost("report/mine", params);
            searchPlanUseMine();
        }
    }

    public void isShowSave() {
        // The plan is offered for collecting only when all of these hold: the course is over, a
        // prescription is stored and not yet collected, and the screen was not opened from a list.
        // The answer reaches confirm.
        if (isOver) {
            if (prescription != null && !prescription.isCollect()) {
                if (!isList) {
                    HintDialog hintDialog =
                            new HintDialog(ReportActivity.this, ReportActivity.this, "本次疗程治疗结束,\n是否收藏调理方案", "取消", "确认");
                    hintDialog.show();
                }
            }
        }
    }

    private void searchPlanUseMine() {
        // user-plan/mine needs only the access token.
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            pullpost("user-plan/mine", params);
        }
    }

    private void setPlanUse(UserPlanMinBean userPlanMinBean) {
        // Builds one UseRecordBean per returned user plan, marked as uploaded and carrying
        // sequence, count and the plan total.
        for (UserPlanMinBean.UserPlansBean userPlansBean : userPlanMinBean.getUserPlans()) {
            useRecordBean = new UseRecordBean();
            useRecordBean.setUserID(Constants.loginBean.getUser().getId());
            useRecordBean.setPlanId("" + userPlansBean.getPlan().getId());
            useRecordBean.setPlanPrescriptionId("" + userPlansBean.getPlanPrescription().getId());
            useRecordBean.setUpload(true);
            useRecordBean.setSequence(userPlansBean.getSequence());
            useRecordBean.setCount(userPlansBean.getCount());
            useRecordBean.setTotal(userPlansBean.getPlan().getTotal());
            // Upsert keyed by user id, plan id and plan prescription id: matching rows are
            // updated, otherwise a new row is saved.
            if (DataSupport
                    .where("userID = ? and planId = ? and PlanPrescriptionId =?", useRecordBean.getUserID(),
                            useRecordBean.getPlanId(), useRecordBean.getPlanPrescriptionId())
                    .count(UseRecordBean.class) > 0) {
                useRecordBean.updateAll("userID = ? and planId = ? and PlanPrescriptionId =?", useRecordBean.getUserID(),
                        useRecordBean.getPlanId(), useRecordBean.getPlanPrescriptionId());
            } else {
                useRecordBean.save();
            }
        }
    }

    /**
     * Converts each server report into a ReportSuperBean appended to list, then hands the whole
     * list to SaveService with type "report".
     */
    private void setReport(ReportMineBean mineBean) {
        try {
            for (ReportMineBean.ReportsBean reportsBean : mineBean.getReports()) {
                ReportSuperBean reportSuperBean = new ReportSuperBean();
                reportSuperBean.setReportSuperId(reportsBean.getId() + "");
                reportSuperBean.setPlanId(reportsBean.getPlan().getId() + "");
                reportSuperBean.setPlanName(reportsBean.getPlan().getName());
                reportSuperBean.setUserId(Constants.loginBean.getUser().getId());
                reportSuperBean.setCategray(reportsBean.getPlan().getType());
                // A report without a doctor gets empty strings for both doctor name and doctor id.
                reportSuperBean.setDoctorName(reportsBean.getDoctor() == null ? "" : reportsBean.getDoctor().getName());
                reportSuperBean.setDoctorId(reportsBean.getDoctor() == null ? "" : reportsBean.getDoctor().getId() + "");
                // The report's count becomes the index that handleMessage compares with the plan
                // total.
                reportSuperBean.setIndex(reportsBean.getCount());
                reportSuperBean.setScore(reportsBean.getScore());
                reportSuperBean.setToatle(reportsBean.getPlan().getTotal());
                reportSuperBean.setStartTime(reportsBean.getStartTime());
                reportSuperBean.setEndtime(reportsBean.getEndTime());
                reportSuperBean.setLongTime(reportsBean.getLongTime());
                reportSuperBean.setEcgs(reportsBean.getPoints());
                reportSuperBean.setUpBloods(reportsBean.getUpBloods());
                reportSuperBean.setDownBloods(reportsBean.getDownBloods());
                reportSuperBean.setXxgIndexs(reportsBean.getAngiocarpy());
                reportSuperBean.setQxIndexs(reportsBean.getEmotional());
                reportSuperBean.setSxIndexs(reportsBean.getPhysical());
                reportSuperBean.setXlIndexs(reportsBean.getPsychological());
                // Marked as uploaded, since it came from the server.
                reportSuperBean.setUpload("true");
                list.add(reportSuperBean);
            }
            intent = new Intent(this, SaveService.class);
            intent.putExtra("type", "report");
            Bundle bundle = new Bundle();
            bundle.putSerializable("reportlist", (Serializable) list);
            intent.putExtras(bundle);
            startService(intent);

        } catch (Exception e) {
            // An exception stops the loop, keeps the reports added so far and skips starting
            // SaveService.
            e.printStackTrace();
        }
    }

    /**
     * Prepares the share content and sizes the share dialog to full width, with its height fitting
     * the content and no decor padding.
     */
    private void initDialog() {
        shareBean = new ShareBean();
        shareBean.title = "健康云耳机";
        shareBean.SUMMARY = "健康云耳机";
        shareBean.APP_NAME = "健康云耳机";
        shareBean.url = Inteface.BASE_URL + "info/share";
        shareBean.DRAWABLE = R.drawable.logo;
        shareDialog = new ShareDialog(this);
        Window win = shareDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
        win.setAttributes(lp);
        shareDialog.setShare(shareBean);
    }

    @Override
    public void confirm(int type, boolean b) {
        // Only a positive answer with a logged-in user posts favorite/save; its reply comes back
        // as message 2.
        if (b && Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("favorite.plan.id", planId);
            post("favorite/save", params);
        }
    }
}
