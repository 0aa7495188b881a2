/*
 * Lists the user's therapy plans, first from rows stored locally under type "临时方案", then from
 * "plan/mine" server pages when the network is up. The handler flattens each response into
 * Prescription, PlanPrescription and MusicBean lists, passes them to SaveService and upserts them
 * into the local database on a worker thread. Tapping a row opens TreatActivity with the whole
 * list unless a download is running. A second path checks which plan music is already on storage,
 * offers to download the rest through DownloadService, and shows overall progress. When nothing is
 * left to fetch, or the last file finishes, it either opens TreatActivity or returns a result to
 * the caller.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.NetUtil;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.bangqu.view.FooterView;
import com.bangqu.view.HeaderLoadingView;
import com.ellatec.R;
import com.ellatec.adapter.MentalityAdapter;
import com.ellatec.bean.PlanMineBean;
import com.ellatec.bean.PlanPrescriptionsBean;
import com.ellatec.bean.prescription.MusicBean;
import com.ellatec.bean.prescription.PlanPrescription;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.dialog.DownProgressDialog;
import com.ellatec.dialog.HintDialog;
import com.ellatec.listener.ConfirmListener;
import com.ellatec.listener.DownListener;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.service.DownloadService;
import com.ellatec.service.SaveService;
import com.ellatec.util.Constants;
import com.ellatec.util.FileUtils;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MyPlanActivity extends BaseActivity implements OnRecyclerViewItemClickListener, ConfirmListener, DownListener {
    private XRefreshView xrview;
    private RecyclerView rvview;
    MentalityAdapter mentalityAdapter;
    Prescription prescription;
    /**
     * Backs the adapter; mclist and pplist hold the flattened music and plan prescriptions of
     * every page loaded since the last page-1 clear.
     */
    List<Prescription> prescriptions = new ArrayList<>();
    List<MusicBean> mclist = new ArrayList<>();
    List<PlanPrescription> pplist = new ArrayList<>();
    private Handler handler;
    private Message msg;
    /**
     * Page number sent as query.begin; 1 makes the handler clear all three lists.
     */
    int index = 1;
    MusicBean musicBean;
    PlanPrescription planPrescription;
    /**
     * Request code from the starting intent; -1 means none was given, so the download path opens
     * TreatActivity instead of calling setResult and finishing.
     */
    int code;
    Intent downintent;
    DownProgressDialog progressDialog;
    /**
     * The id and queue position of the download in progress, set by startDown and read by
     * downprogress.
     */
    long downId;
    int position;
    List<Prescription> ps = new ArrayList<>();
    /**
     * Filled by the chuckDateils worker thread from the database.
     */
    List<MusicBean> musicBeanList = new ArrayList<>();
    List<PlanPrescription> planPrescriptionList = new ArrayList<>();
    /**
     * Music not yet on storage, deduplicated by musicId; DownloadService callbacks index into this
     * list.
     */
    List<MusicBean> downList = new ArrayList<>();

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_myplan);
        // OnReceive sends every response to handler, so this must have run before the first
        // request returns.
        initHandler();
    }

    @Override
    public void initViews() {
        xrview = (XRefreshView) findViewById(R.id.xrview);
        rvview = (RecyclerView) findViewById(R.id.rvview);
    }

    @Override
    public void initDatas() {
        setTitle("我的理疗方案");
        // Absent extra gives -1.
        code = getIntent().getIntExtra("code", -1);
        xrview.setPullLoadEnable(true);
        xrview.setPinnedTime(100);
        xrview.setMoveForHorizontal(true);
        rvview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvview.setLayoutManager(layoutManager);
        HeaderLoadingView header = new HeaderLoadingView(this);
        xrview.setCustomHeaderView(header);
        View emoty = View.inflate(this, R.layout.sub_empty, null);
        xrview.setEmptyView(emoty);
        // The empty view is registered but hidden until page 1 comes back empty.
        xrview.enableEmptyView(false);
        progressDialog = new DownProgressDialog(this);
    }

    @Override
    public void setDatas() {
        mentalityAdapter = new MentalityAdapter(this, this, prescriptions);
        rvview.setAdapter(mentalityAdapter);
        try {
            // Shows cached plans before any network call; any exception from the lookup, including
            // a null loginBean, is only printed and leaves the list empty.
            prescriptions.addAll(DataSupport.where("userId = ? and type = ?", Constants.loginBean.getUser().getId(), "临时方案").find(Prescription.class));
            mentalityAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Offline, only the cached rows are shown.
        if (NetUtil.checkNet(this)) {
            getMyPlan();
        }
    }

    @Override
    public void setListener() {
        xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Offline refresh only stops the indicator, leaving index and the rows as
                        // they are.
                        if (!NetUtil.checkNet(MyPlanActivity.this)) {
                            xrview.stopRefresh();
                            return;
                        } else {
                            index = 1;
                            getMyPlan();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Offline load-more stops the footer without advancing index.
                        if (!NetUtil.checkNet(MyPlanActivity.this)) {
                            xrview.stopLoadMore();
                            return;
                        } else {
                            index++;
                            getMyPlan();
                        }

                    }
                }, 500);
            }
        });
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void OnReceive(String requestname, String response) {
        msg = new Message();
        msg.obj = response;
        // Other request names keep what 0, which matches no case.
        if (requestname.equals("plan/mine")) {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Page 1 clears the lists, so server data replaces the cached rows loaded
                        // in setDatas.
                        if (index == 1) {
                            prescriptions.clear();
                            mclist.clear();
                            pplist.clear();
                            xrview.setPullLoadEnable(true);
                        }
                        JSONObject jo = new JSONObject();
                        PlanMineBean planMineBean = JSONObject.parseObject(msg.obj.toString(), PlanMineBean.class);
                        // A page counts only if status is "1" and it holds at least one plan.
                        if (planMineBean != null && planMineBean.getStatus().equals("1") && planMineBean.getPlans() != null && planMineBean.getPlans().size() > 0) {
                            setDate(planMineBean);
                            xrview.enableEmptyView(false);
                            // Exactly 10 plans means more may follow, so load-more and its footer
                            // stay on; any other count, e.g. 4, ends paging.
                            if (planMineBean.getPlans().size() == 10) {
                                xrview.setPullLoadEnable(true);
                                mentalityAdapter.setCustomLoadMoreView(new FooterView(MyPlanActivity.this));
                            } else {
                                xrview.setPullLoadEnable(false);
                            }
                        } else {
                            // An empty or failed reply ends paging; the empty view shows only on
                            // page 1.
                            xrview.setPullLoadEnable(false);
                            if (index == 1) {
                                xrview.enableEmptyView(true);
                            }
                        }
                        xrview.stopLoadMore();
                        xrview.stopRefresh();
                        mentalityAdapter.notifyDataSetChanged();
                        // Runs after every response, saving the lists as they stand, including
                        // when nothing new was added.
                        saveData();
                        break;
                    case 2:
                        // chuckDateils sends what 2 300 ms after it starts its database lookup.
                        chuckAllMusic(musicBeanList);
                        break;
                }
            }
        };
    }

    /**
     * Flattens each plan into one Prescription, its PlanPrescriptions and their MusicBeans,
     * joining ids with commas. For example, music 5 and 8 become "5,8", and no music gives "".
     * Every plan needs at least one plan prescription, or the trailing-comma trim calls
     * substring(0, -1) and throws.
     */
    private void setDate(PlanMineBean planMineBean) {
        String musicIds = "";
        String prescriptionIds = "";
        String totalmusicIds = "";
        for (PlanMineBean.PlansBean plansBean : planMineBean.getPlans()) {
            for (PlanPrescriptionsBean pb : plansBean.getPlanPrescriptions()) {
                for (PlanPrescriptionsBean.MusicsBean mc : pb.getMusics()) {
                    // The shared musicBean field is replaced for each track; path holds the track
                    // name until a file path is stored for it.
                    musicBean = new MusicBean();
                    musicBean.setMusicName(mc.getName());
                    musicBean.setMusicId(mc.getId());
                    musicBean.setDown(false);
                    musicBean.setPath(mc.getName());
                    musicBean.setType(mc.getMusicType().getName());
                    musicBean.setDuration(mc.getDuration());
                    musicBean.setTypeId(mc.getMusicType().getId());
                    musicBean.setUrl(mc.getPath());
                    // Collects ids for the current plan prescription only; reset after that
                    // prescription is built.
                    musicIds += mc.getId() + ",";
                    mclist.add(musicBean);
                }
                planPrescription = new PlanPrescription();
                planPrescription.setPlanPrescriptionid("" + pb.getId());
                planPrescription.setScentName(pb.getScent().getName());
                planPrescription.setIfCes(pb.isIfCes());
                planPrescription.setExplanation(pb.getDescription());
                planPrescription.setRemark(pb.getRemark());
                // Total sessions are days times sessions per day, e.g. 7 days × 2 = 14.
                planPrescription.setCounts(pb.getDay() * pb.getEveryday());
                planPrescription.setDays(pb.getDay());
                planPrescription.setDayCounts(pb.getEveryday());
                planPrescription.setStr(pb.getRecipe());
                planPrescription.setMusicIds(musicIds.substring(0, Math.max(0, musicIds.length() - 1)));
                planPrescription.setDuration("" + pb.getDuration());
                prescriptionIds += pb.getId() + ",";
                // Each plan prescription adds one segment, even an empty one: "5,8" then "" give
                // "5,8,,", which the trim turns into "5,8,".
                totalmusicIds += planPrescription.getMusicIds() + ",";
                musicIds = "";
                pplist.add(planPrescription);
            }
            prescription = new Prescription();
            prescription.setUserId(Constants.loginBean.getUser().getId());
            prescription.setName(plansBean.getName());
            prescription.setType(plansBean.getType());
            prescription.setCategory(plansBean.getCategory());
            prescription.setDescription(plansBean.getDescription());
            prescription.setPlanId("" + plansBean.getId());
            prescription.setTotalSize(plansBean.getTotal());
            // The doctor is optional; a missing doctor stores empty strings.
            prescription.setDoctorId(plansBean.getDoctor() == null ? "" : "" + plansBean.getDoctor().getId());
            prescription.setDoctorName(plansBean.getDoctor() == null ? "" : plansBean.getDoctor().getName());
            prescription.setPlanPrescriptionIds(prescriptionIds.substring(0, prescriptionIds.length() - 1));
            prescription.setMusicIds(totalmusicIds.substring(0, totalmusicIds.length() - 1));
            prescription.setDuration(plansBean.getDuration());

            prescriptionIds = "";
            totalmusicIds = "";
            prescriptions.add(prescription);
        }
        // The service receives the full accumulated lists, covering every page since the last
        // page-1 clear, not only this response.
        intent = new Intent(this, SaveService.class);
        intent.putExtra("type", "plan");
        Bundle bundle = new Bundle();
        bundle.putSerializable("prescriptionList", (Serializable) prescriptions);
        bundle.putSerializable("musicBeanList", (Serializable) mclist);
        bundle.putSerializable("planPrescriptionList", (Serializable) pplist);
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * Upserts on a background thread. The keys are userId plus planId for prescriptions,
     * planPrescriptionid for plan prescriptions and musicId for music, so an existing row is
     * updated rather than duplicated. The thread stores copies of the three lists, since the next
     * response clears and fills them on the main thread.
     */
    private void saveData() {
        final List<Prescription> prescriptions = new ArrayList<>(this.prescriptions);
        final List<PlanPrescription> pplist = new ArrayList<>(this.pplist);
        final List<MusicBean> mclist = new ArrayList<>(this.mclist);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (prescriptions.size() > 0) {
                    for (Prescription p : prescriptions) {
                        // A missing key inserts a new row; an existing key overwrites every row
                        // that matches it.
                        if (DataSupport.where("userId = ? and planId=?", p.getUserId(), p.getPlanId()).count(Prescription.class) == 0) {
                            p.save();
                        } else {
                            p.updateAll("userId = ? and planId=?", p.getUserId(), p.getPlanId());
                        }

                    }
                }
                if (pplist.size() > 0) {
                    for (PlanPrescription pp : pplist) {
                        if (DataSupport.where("planPrescriptionid=?", pp.getPlanPrescriptionid()).count(PlanPrescription.class) == 0) {
                            pp.save();
                        } else {
                            pp.updateAll("planPrescriptionid=?", pp.getPlanPrescriptionid());
                        }

                    }
                }
                if (mclist.size() > 0) {
                    for (MusicBean m : mclist) {
                        // musicId is turned into a string to serve as the query argument.
                        if (DataSupport.where("musicId=?", "" + m.getMusicId()).count(MusicBean.class) == 0) {
                            m.save();
                        } else {
                            m.updateAll("musicId=?", "" + m.getMusicId());
                        }

                    }
                }
            }
        }).start();
    }

    private void getMyPlan() {
        // The response comes back through OnReceive under "plan/mine".
        params = new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        params.put("query.begin", index);
        post("plan/mine", params);
    }

    @Override
    public void OnItemClick(View view, int position) {
        // The static download flag in MainActivity blocks opening a plan while a download runs.
        if (MainActivity.isDowning) {
            ToastUtil.showShort(this, "正在下载方案，请稍后");
        } else {
            Bundle bundle = new Bundle();
            // The whole list goes with the position, so TreatActivity picks the row itself.
            bundle.putSerializable("ps", (Serializable) prescriptions);
            intent = new Intent(this, TreatActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("mine",true);
            intent.putExtras(bundle);
            Jump(intent);
        }
    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }

    /**
     * Looks up the music and plan prescriptions named in pp's comma-separated id strings on a
     * worker thread. A 300 ms delayed what 2 then makes the handler check musicBeanList.
     */
    private void chuckDateils(Prescription pp) {

        musicBeanList.clear();
        planPrescriptionList.clear();

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> mcids = StringUtil.getList(pp.getMusicIds(), ",");
                for (String is : mcids) {
                    musicBeanList.addAll(DataSupport.where("musicId = ?", is).find(MusicBean.class));
                }
                List<String> ppids = StringUtil.getList(pp.getPlanPrescriptionIds(), ",");
                for (String p : ppids) {
                    planPrescriptionList.addAll(DataSupport.where("planPrescriptionid = ?", p).find(PlanPrescription.class));
                }
            }
        }).start();
        handler.sendEmptyMessageDelayed(2, 300);
    }

    /**
     * Splits the given tracks into those already on storage, whose stored path is updated, and
     * those to download. With nothing to download it continues straight on; otherwise it asks the
     * user first.
     */
    private void chuckAllMusic(List<MusicBean> mclist) {
        LogUtils.e(TAG, "mclist   " + mclist.size());
        downList.clear();
        for (MusicBean mc : mclist) {
            // Files are expected as sdPath plus the track name plus ".mp3".
            String musicpath = Constants.sdPath + mc.getMusicName() + ".mp3";
            if (!FileUtils.isFileExist(musicpath)) {
                boolean hava = false;
                // Deduplicates by musicId, so a track used by several plan prescriptions is queued
                // once.
                for (MusicBean musicBean : downList) {
                    if (mc.getMusicId() == musicBean.getMusicId()) {
                        hava = true;
                    }
                }
                if (!hava) {
                    downList.add(mc);
                }

            } else {
                // The found file path is written to every stored row with this musicId.
                mc.setPath(musicpath);
                mc.updateAll("musicId=?", "" + mc.getMusicId());
                LogUtils.e(TAG, "musicpath   " + musicpath);
            }
        }

        // All files are present, so no download dialog appears.
        if (downList.size() < 1) {
            LogUtils.e(TAG, "歌曲已下载 ");
            Bundle bundle = new Bundle();
            bundle.putSerializable("ps", (Serializable) ps);
            // With no request code, TreatActivity is opened; otherwise the bundle goes back to the
            // caller as the result.
            if (code == -1) {
                intent = new Intent(this, TreatActivity.class);
                intent.putExtra("mine",true);
                intent.putExtras(bundle);
                Jump(intent);
            } else {
                intent = new Intent();
                intent.putExtra("mine",true);
                intent.putExtras(bundle);
                setResult(code, intent);
                finish();
            }
        } else {
            LogUtils.e(TAG, "下载歌曲 " + downList.size());
            // The dialog reports the choice through confirm on this activity.
            HintDialog downDialog = new HintDialog(this, this, "理疗方案尚未下载\n是否下载方案", "取消", "下载", 2);
            downDialog.show();
        }
    }

    @Override
    public void confirm(int type, boolean confirmed) {
        // A download starts only when confirmed is true and the network is up.
        if (confirmed) {
            if (!NetUtil.checkNet(this)) {
                ToastUtil.showShort(this, "请检查您的网络");
                return;
            } else {
                // Down starts the service before the progress dialog is shown.
                Down();
                progressDialog.show();
            }
        }

    }

    private void Down() {
        // Any earlier download service is stopped before restarting with the current downList.
        if (downintent != null) {
            stopService(downintent);
        }
        downintent = new Intent(MyPlanActivity.this, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("downList", (Serializable) downList);
        downintent.putExtras(bundle);
        // Registers the handler and this activity as the DownListener for startDown, downprogress
        // and sendDownStatus.
        DownloadService.setDownListener(handler, this);
        startService(downintent);
    }

    @Override
    public void sendDownStatus(int index, long id, String path) {
        LogUtils.e(TAG, "已下载   " + path);
        // index is the position in downList of the file that just finished.
        MusicBean mc = downList.get(index);
        mc.setPath(path);
        mc.updateAll("musicId = ?", "" + downList.get(index).getMusicId());
        // Completion is keyed to the last index, e.g. index 2 when three files were queued.
        if (index == downList.size() - 1) {
            progressDialog.disDialog();
            ToastUtil.showShort(this, "下载完成");
            Bundle bundle = new Bundle();
            bundle.putSerializable("ps", (Serializable) ps);
            if (code == -1) {
                intent = new Intent(this, TreatActivity.class);
                intent.putExtra("mine",true);
                intent.putExtras(bundle);
                Jump(intent);
            } else {
                intent = new Intent();
                intent.putExtra("mine",true);
                intent.putExtras(bundle);
                setResult(code, intent);
                finish();
            }
        }
    }

    @Override
    public void startDown(int position, long id) {
        // Remembered so downprogress can ignore updates for other downloads and weight progress by
        // queue position.
        downId = id;
        this.position = position;
    }

    @Override
    public void downprogress(long id, int progress) {
        if (id == downId) {
            // overall progress across all queued downloads
            long p = position * 100 + progress;
            // E.g. 4 files with position 1 at 50% give p = 150 and all = 400, so 0.375 shows as
            // "37.5%".
            long all = downList.size() * 100;
            float baifen = (float) p / all;
            Message ms = new Message();
            ms.what = 1;
            ms.obj = baifen * 100 + "%";
            // The dialog's own handler shows the text; what 1 carries the percentage string.
            progressDialog.getHandler().sendMessage(ms);
        }
    }
}
