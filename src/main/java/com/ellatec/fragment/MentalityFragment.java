/*
 * Lists plans of category 5 in a pull-to-refresh list. Stored rows from the LitePal database are
 * shown first, then pages of 50 come from the "plan/search" request, with the page number held in
 * begin. Replies reach Receive and go to the handler as message 1; setDate turns them into
 * Prescription, PlanPrescription and MusicBean records and hands them to SaveService. Tapping a
 * plan loads its songs and plan prescriptions from the database on a worker thread, then message 2
 * checks which mp3 files are missing. If none are missing TreatActivity opens; otherwise a
 * HintDialog can start DownloadService, whose callbacks feed the progress dialog and open
 * TreatActivity after the last file.
 */
package com.ellatec.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.bangqu.base.fragment.BaseFragment;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.NetUtil;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.bangqu.view.FooterView;
import com.bangqu.view.HeaderLoadingView;
import com.ellatec.R;
import com.ellatec.activity.TreatActivity;
import com.ellatec.adapter.MentalityAdapter;
import com.ellatec.bean.PlanSeachBean;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MentalityFragment extends BaseFragment implements OnRecyclerViewItemClickListener, DownListener, ConfirmListener {

    private RecyclerView rvview;
    private XRefreshView xrview;

    MentalityAdapter mentalityAdapter;
    /**
     * Holds only the tapped plan, which goes to TreatActivity under the key "ps".
     */
    List<Prescription> ps = new ArrayList<>();

    /**
     * One-based page number sent as query.begin; pull-down refresh resets it to 1 and load-more
     * raises it before the request.
     */
    int begin = 1;
    /**
     * Backing list of the adapter, filled from the database in setDatas and from server pages in
     * setDate; it is cleared when page 1 arrives.
     */
    List<Prescription> prescriptions = new ArrayList<>();
    /**
     * These two lists only grow here, across every page, so each SaveService start gets all music
     * and plan prescriptions gathered so far.
     */
    List<MusicBean> mcList = new ArrayList<>();
    List<PlanPrescription> ppList = new ArrayList<>();

    /**
     * Scratch fields reused on every pass of the setDate loops.
     */
    MusicBean musicBean;
    PlanPrescription planPrescription;
    Prescription prescription;
    /**
     * Carries replies from Receive and results from worker threads into handleMessage.
     */
    private Handler handler;
    private Message msg;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        layout_2 = R.layout.fragment_mine_treat;
        // Creates the handler that Receive, chuckDateils and DownloadService post to.
        initHandler();
    }

    @Override
    public void initViews() {
        xrview = (XRefreshView) view.findViewById(R.id.xrview);
        rvview = (RecyclerView) view.findViewById(R.id.rvview);
    }

    @Override
    public void initDatas() {
        xrview.setPullLoadEnable(true);
        xrview.setPinnedTime(100);
        xrview.setMoveForHorizontal(true);
        rvview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvview.setLayoutManager(layoutManager);
        HeaderLoadingView header = new HeaderLoadingView(getContext());
        xrview.setCustomHeaderView(header);
        // The empty view stays hidden until a first page comes back with nothing.
        View emoty = View.inflate(getActivity(), R.layout.sub_empty, null);
        xrview.setEmptyView(emoty);
        xrview.enableEmptyView(false);
        // Shown by confirm when a download starts and closed by sendDownStatus after the last
        // file.
        progressDialog = new DownProgressDialog(getActivity());

    }

    @Override
    public void setDatas() {

        // The adapter wraps the prescriptions list itself, so clearing, refilling and notifying is
        // enough to redraw it.
        mentalityAdapter = new MentalityAdapter(getActivity(), this, prescriptions);
        rvview.setAdapter(mentalityAdapter);
        try {
            prescriptions.clear();
            // Shows cached plans at once: rows with category "5" and the same type string that
            // getPlan sends as query.type. Any database error leaves the list empty.
            prescriptions.addAll(DataSupport.where("category = ? and type = ?", "5","系统方案").find(Prescription.class));
            mentalityAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The server reply arrives later through Receive and replaces these rows when it is page
        // 1.
        if (NetUtil.checkNet(getActivity())) {
            getPlan();

        }

        // Load-more stays off until the handler sees a full page of 50.
        xrview.setPullLoadEnable(false);
        xrview.stopLoadMore();
        xrview.stopRefresh();

    }

    @Override
    public void setListener() {
        xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // After a one-second delay, an offline device only stops the spinner; otherwise
                // page 1 is requested again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetUtil.checkNet(getActivity())) {

                            xrview.stopRefresh();
                        } else {
                            begin = 1;
                            getPlan();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {

                // Half-second delay, then the next page is requested if the network is up.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetUtil.checkNet(getActivity())) {
                            xrview.stopLoadMore();
                        } else {
                            begin++;
                            getPlan();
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
    public void OnItemClick(View view, int position) {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the device has an adapter that is switched off, the tap only enables Bluetooth on a
        // background thread and the plan is not opened. With no adapter, or one already on, the
        // plan is opened.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            // 在后台线程中开启蓝牙
            new  Thread(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.enable();
                }
            }).start();

        } else {
            ps.clear();
            ps.add(prescriptions.get(position));
            // The plan's details are read from the database before any jump, so the mp3 check can
            // see every song it needs.
            chuckDateils(prescriptions.get(position));

        }



    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }

    @Override
    public void Receive(String requestname, String response) {
        // Only "plan/search" sets what to 1; any other request name leaves what at 0, which
        // handleMessage does not match, so the reply is dropped.
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("plan/search")) {//查询套餐
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Handler 处理消息
                switch (msg.what) {
                    case 1:/*查询套餐*/
                        // Page 1 replaces the list and turns load-more back on; later pages
                        // append.
                        if (begin == 1) {
                            prescriptions.clear();
                            xrview.setPullLoadEnable(true);
                        }
                        PlanSeachBean planSeachBean = JSONObject.parseObject(msg.obj.toString(), PlanSeachBean.class);
                        // Rows are added only for status "1" with a non-empty plans list; anything
                        // else ends paging and, on page 1, shows the empty view.
                        if (planSeachBean != null && planSeachBean.getStatus().equals("1")) {

                            if (planSeachBean.getPlans() != null && planSeachBean.getPlans().size() > 0) {
                                setDate(planSeachBean);
                                xrview.enableEmptyView(false);
                                // Load-more stays on only when a full page of the 50 plans asked
                                // for came back; any other count ends paging.
                                if (planSeachBean.getPlans().size() == 50) {
                                    xrview.setPullLoadEnable(true);
                                    mentalityAdapter.setCustomLoadMoreView(new FooterView(getActivity()));
                                } else {
                                    xrview.setPullLoadEnable(false);
                                }
                            } else {
                                xrview.setPullLoadEnable(false);
                                if (begin == 1) {
                                    xrview.enableEmptyView(true);
                                }
                            }
                        } else {
                            xrview.setPullLoadEnable(false);
                            if (begin == 1) {
                                xrview.enableEmptyView(true);
                            }
                        }

                        // In every branch the spinners stop and the list is redrawn.
                        xrview.stopLoadMore();
                        xrview.stopRefresh();
                        mentalityAdapter.notifyDataSetChanged();
                        break;
                    // Posted by the chuckDateils worker once musicBeanList and
                    // planPrescriptionList are filled.
                    case 2:
                        chuckAllMusic(musicBeanList);
                        break;
                    // Logs an int carried in obj; no code here sends what 99, though the handler
                    // is also handed to DownloadService.setDownListener.
                    case 99:
                        LogUtils.e(TAG, (int) msg.obj);
                        break;
                }
            }
        };
    }

    private void getPlan() {
        // Without a login or a network, no request is posted.
        if (Constants.loginBean != null && NetUtil.checkNet(getActivity())) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("query.type", "系统方案");
            params.put("query.planTypeId", 5);
            params.put("query.begin", begin);
            // The page size of 50 matches the full-page test in handleMessage.
            params.put("query.beginSize", 50);
            post("plan/search", params);
        }
    }

    /**
     * Flattens each plan into one Prescription. Each plan prescription becomes a PlanPrescription
     * that lists its own song ids, and the plan joins them all. Example: prescriptions 11 (songs 3
     * and 7) and 12 (song 9) give planPrescriptionIds "11,12" and musicIds "3,7,9", built from
     * "3,7," plus "9," with the last comma dropped.
     */
    private void setDate(PlanSeachBean planSeachBean) {
        // musicIds is reset for each plan prescription; the other two are reset for each plan.
        String musicIds = "";
        String prescriptionIds = "";
        String totalmusicIds = "";
        for (PlanSeachBean.PlansBean plansBean : planSeachBean.getPlans()) {
            for (PlanSeachBean.PlansBean.PlanPrescriptionsBean pb : plansBean.getPlanPrescriptions()) {
                for (PlanSeachBean.PlansBean.PlanPrescriptionsBean.MusicsBean mc : pb.getMusics()) {
                    musicBean = new MusicBean();
                    musicBean.setMusicName(mc.getName());
                    musicBean.setMusicId(mc.getId());
                    musicBean.setDown(false);
                    musicBean.setPath(mc.getName());
                    musicBean.setType(mc.getMusicType().getName());
                    musicBean.setDuration(mc.getDuration());
                    musicBean.setTypeId(mc.getMusicType().getId());
                    musicBean.setUrl(mc.getPath());
                    musicIds += mc.getId() + ",";
                    mcList.add(musicBean);
                }
                planPrescription = new PlanPrescription();
                planPrescription.setPlanPrescriptionid(pb.getId() + "");
                planPrescription.setScentName(pb.getScent().getName());
                planPrescription.setIfCes(pb.isIfCes());
                planPrescription.setExplanation(pb.getDescription());
                planPrescription.setRemark(pb.getRemark());
                // Total sessions are days times sessions per day, so 7 days at 2 a day gives 14.
                planPrescription.setCounts(pb.getDay() * pb.getEveryday());
                planPrescription.setDays(pb.getDay());
                planPrescription.setDayCounts(pb.getEveryday());
                planPrescription.setStr(pb.getRecipe());
                // Drops the trailing comma, as in "3,7," becoming "3,7"; a plan prescription with
                // no music keeps an empty string.
                planPrescription.setMusicIds(musicIds.substring(0, Math.max(0, musicIds.length() - 1)));
                planPrescription.setDuration(pb.getDuration());
                prescriptionIds += pb.getId() + ",";
                totalmusicIds += planPrescription.getMusicIds() + ",";
                ppList.add(planPrescription);
                musicIds = "";
            }
            prescription = new Prescription();
            // getPlan posts only with a login, so loginBean is set when replies reach here.
            prescription.setUserId(Constants.loginBean.getUser().getId());
            prescription.setName(plansBean.getName());
            prescription.setType(plansBean.getType());//系统方案
            // Stored as the string "5" so setDatas can find these rows again.
            prescription.setCategory(5 + "");
            prescription.setDescription(plansBean.getDescription());
            prescription.setPlanId(plansBean.getId() + "");
            prescription.setTotalSize(plansBean.getTotal());
            // A plan without a doctor stores empty strings for both doctor fields.
            prescription.setDoctorId(plansBean.getDoctor() == null ? "" : plansBean.getDoctor().getId() + "");
            prescription.setDoctorName(plansBean.getDoctor() == null ? "" : plansBean.getDoctor().getName());
            prescription.setPlanPrescriptionIds(prescriptionIds.substring(0, prescriptionIds.length() - 1));
            prescription.setMusicIds(totalmusicIds.substring(0, totalmusicIds.length() - 1));
            prescription.setDuration(plansBean.getDuration());
                prescriptions.add(prescription);
            prescriptionIds = "";
            totalmusicIds = "";
        }
        // SaveService receives the whole prescriptions list, not just this page, together with the
        // growing music and plan prescription lists.
        intent = new Intent(getActivity(), SaveService.class);
        intent.putExtra("type", "plan");
        Bundle bundle = new Bundle();
        bundle.putSerializable("prescriptionList", (Serializable) prescriptions); //所有处方
        bundle.putSerializable("musicBeanList", (Serializable) mcList);
        bundle.putSerializable("planPrescriptionList", (Serializable) ppList);
        intent.putExtras(bundle);
        getActivity().startService(intent);
    }

    List<MusicBean> musicBeanList = new ArrayList<>();
    List<PlanPrescription> planPrescriptionList = new ArrayList<>();
    private void chuckDateils(final Prescription pp) {
        // Both lists are cleared before the worker starts filling them.
        musicBeanList.clear();
        planPrescriptionList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 查询该方案下的所有歌曲和处方
                List<String> mcids = StringUtil.getList(pp.getMusicIds(), ",");
                // One query per id. A song listed under two plan prescriptions shows up twice, and
                // chuckAllMusic queues it for download only once.
                for (String is : mcids) {
                    musicBeanList.addAll(DataSupport.where("musicId = ?", is).find(MusicBean.class));
                }
                List<String> ppids = StringUtil.getList(pp.getPlanPrescriptionIds(), ",");
                for (String p : ppids) {
                    planPrescriptionList.addAll(DataSupport.where("planPrescriptionid = ?", p).find(PlanPrescription.class));
                }
                // chuckAllMusic runs on the handler's thread once the lists are full.
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    List<MusicBean> downList = new ArrayList<>();

    /**
     * Checks each song for Constants.sdPath plus its name plus ".mp3". A file that exists has its
     * path written to every row with that musicId; a missing file is queued once per musicId.
     */
    private void chuckAllMusic(List<MusicBean> mclist) {
        LogUtils.e(TAG, "mclist   " + mclist.size());
        downList.clear();
        for (MusicBean mc : mclist) {
            String musicpath = Constants.sdPath + mc.getMusicName() + ".mp3";
            if (!FileUtils.isFileExist(musicpath)) {
                boolean hava = false;
                for (MusicBean musicBean : downList) {
                    // Skips a song already queued under the same musicId.
                    if (mc.getMusicId() == musicBean.getMusicId()) {
                        hava = true;
                    }
                }
                if (!hava) {
                    downList.add(mc);
                }

            } else {
                mc.setPath(musicpath);
                // updateAll writes the path to every stored row with this musicId, not just this
                // object.
                mc.updateAll("musicId=?", mc.getMusicId() + "");
                LogUtils.e(TAG, "musicpath   " + musicpath);
            }
        }

        // Nothing to download, so treatment opens straight away with the tapped plan.
        if (downList.size() < 1) { //歌曲全部下载完成
            LogUtils.e(TAG, "歌曲已下载 ");
            intent = new Intent(getActivity(), TreatActivity.class);
            intent.putExtra("mine", true);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ps", (Serializable) ps);
            intent.putExtras(bundle);
            Jump(intent);
        } else { //下载歌曲
            LogUtils.e(TAG, "下载歌曲 " + downList.size());
            // This fragment is passed as the listener, and its ConfirmListener method is confirm.
            HintDialog downDialog = new HintDialog(getActivity(), this, "理疗方案尚未下载\n是否下载方案", "取消", "下载", 2);
            downDialog.show();
        }

    }

    Intent downintent;

    private void Down() {
        // Stops any earlier download service before one starts for the current downList.
        if (downintent != null) {
            getActivity().stopService(downintent);
        }
        downintent = new Intent(getActivity(), DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("downList", (Serializable) downList);
        downintent.putExtras(bundle);
        // Registers the handler and this fragment, a DownListener, before the service starts.
        DownloadService.setDownListener(handler, this);
        getActivity().startService(downintent);
    }

    @Override
    public void confirm(int type, boolean confirmed) {
        // Only the positive choice (confirmed true) starts a download; type is not checked.
        if (confirmed) {
            // Without a network only a toast is shown and nothing starts.
            if (!NetUtil.checkNet(getActivity())) {
                ToastUtil.showShort(getActivity(), "请检查您的网络");
            } else {
                Down();
                progressDialog.show();
            }

        }
    }
    DownProgressDialog progressDialog;

    @Override
    public void sendDownStatus(int index, long id, String path) {
        LogUtils.e(TAG, "已下载   " + path);
        // index is a position in downList, and the record's path and down flag are written to
        // every row with its musicId.
        MusicBean mc = downList.get(index);
        mc.setPath(path);
        mc.setDown(true);
        mc.updateAll("musicId = ?", downList.get(index).getMusicId() + "");
        // Only the report for the last position opens treatment; with 3 downloads, only index 2
        // does.
        if (index == downList.size() - 1) {//只有所有都下载完成才进入治疗方案
            progressDialog.disDialog();
            ToastUtil.showShort(getActivity(), "下载完成");

            intent = new Intent(getActivity(), TreatActivity.class);
            intent.putExtra("mine", true);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ps", (Serializable) ps);
            intent.putExtras(bundle);
            Jump(intent);
        }
    }

    /**
     * The download most recently started; progress for any other id is ignored.
     */
    long downId;
    int index;

    @Override
    public void startDown(int position, long id) {
        this.downId = id;
        this.index = position;
    }

    @Override
    public void downprogress(long id, int progress) {
        if (id == downId) {
            // Each finished file counts 100 plus the current file's progress. Example: index 1 at
            // 50 with 3 files gives 150 of 300, formatted as "50%".
            int p = index * 100 + progress;
            int all = downList.size() * 100;
            NumberFormat nt = NumberFormat.getPercentInstance();
            float baifen = (float) p / (float) all;
            Message ms = new Message();
            ms.what = 1;
            ms.obj = nt.format(baifen);
            // Sent to the dialog's own handler with what 1 and the formatted percent.
            progressDialog.getHandler().sendMessage(ms);
        }
    }

}
