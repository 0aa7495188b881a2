/*
 * Lists the system plans of category "4" and prepares a chosen plan for treatment. It shows them
 * from the local LitePal store first, then loads them page by page from the "plan/search" service.
 * Server replies come in through Receive as handler message 1, and setDate turns them into
 * Prescription, PlanPrescription and MusicBean records that fill the shared prescriptions list and
 * are passed to SaveService. Tapping a plan loads its musics and plan prescriptions on a worker
 * thread, then message 2 checks which audio files are on storage. If every file is there,
 * TreatActivity opens; otherwise a confirmed dialog starts DownloadService, whose callbacks update
 * the progress dialog and open TreatActivity after the last file.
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

/**
 * Serves as the list click listener for MentalityAdapter, the download listener for
 * DownloadService and the confirm listener for the download dialog.
 */
public class PhysiologyFragment extends BaseFragment implements OnRecyclerViewItemClickListener, DownListener, ConfirmListener {
    private RecyclerView rvview;
    private XRefreshView xrview;
    MentalityAdapter mentalityAdapter;
    private Handler handler;
    /**
     * Holds only the prescription last tapped, which is passed to TreatActivity as "ps".
     */
    List<Prescription> ps = new ArrayList<>();
    /**
     * Page number sent as query.begin: refresh resets it to 1, load-more increments it, and the
     * handler clears the list only when it is 1.
     */
    int begin = 1;
    /**
     * This list is shared with the adapter, so changes show after notifyDataSetChanged; it also
     * goes to SaveService as prescriptionList.
     */
    List<Prescription> prescriptions = new ArrayList<>();
    /**
     * mcList and ppList are appended by setDate and not cleared in this class, so each SaveService
     * start carries every entry built so far.
     */
    List<MusicBean> mcList = new ArrayList<>();
    List<PlanPrescription> ppList = new ArrayList<>();
    /**
     * Filled by chuckDateils on a worker thread for the tapped plan and read by chuckAllMusic once
     * message 2 arrives.
     */
    List<MusicBean> musicBeanList = new ArrayList<>();
    List<PlanPrescription> planPrescriptionList = new ArrayList<>();
    /**
     * Musics whose files are missing; the index reported by DownloadService refers to positions in
     * this list.
     */
    List<MusicBean> downList = new ArrayList<>();
    Intent downintent;
    private Message msg;
    DownProgressDialog progressDialog;
    /**
     * Id and list position of the running download, set by startDown; downprogress uses the id to
     * ignore progress from other downloads.
     */
    long downId;
    int index;
    MusicBean musicBean;
    PlanPrescription planPrescription;
    Prescription prescription;
    @Override
    public void setContentView() {
        layout_2 = R.layout.fragment_mine_treat;
        // Creating the handler here means it exists before setDatas can send a request whose reply
        // goes through it; Handler() binds to the current thread's Looper.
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
        View emoty = View.inflate(getActivity(), R.layout.sub_empty, null);
        xrview.setEmptyView(emoty);
        // The empty view stays hidden until a first-page reply has no plans.
        xrview.enableEmptyView(false);
        progressDialog = new DownProgressDialog(getActivity());
    }

    @Override
    public void setDatas() {
        // The adapter is given the prescriptions list itself, so later clear and addAll calls
        // change what it shows.
        mentalityAdapter = new MentalityAdapter(getActivity(), this, prescriptions);
        rvview.setAdapter(mentalityAdapter);
        try {
            prescriptions.clear();
            // Cached plans show at once; a page-1 server reply later replaces them.
            prescriptions.addAll(DataSupport.where("category = ? and type = ?", "4", "系统方案").find(Prescription.class));
            mentalityAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (NetUtil.checkNet(getActivity()))
            getPlan();
        // Load-more stays off until the first server page comes back, and the handler turns it on
        // again.
        xrview.setPullLoadEnable(false);
        xrview.stopLoadMore();
        xrview.stopRefresh();
    }

    @Override
    public void setListener() {
        xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Refresh waits 1000 ms and load-more 500 ms before requesting; without network
                // only the indicator is stopped and begin keeps its value.
                new Handler().postDelayed(new Runnable() {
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
                new Handler().postDelayed(new Runnable() {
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
    public void onClick(View v) {

    }

    @Override
    public void OnItemClick(View view, int position) {
        // If the device has a Bluetooth adapter that is off, the tap only enables it on a new
        // thread and does not open the plan, so the user must tap again. With no adapter, or with
        // it on, the plan is opened.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.enable();  //强制开启蓝牙
                }
            }).start();
        } else {
            ps.clear();
            // ps is cleared first so it carries just this one prescription.
            ps.add(prescriptions.get(position));
            chuckDateils(prescriptions.get(position));
        }
    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }

    @Override
    public void Receive(String requestname, String response) {
        // A new Message is built for each reply; request names other than "plan/search" keep what
        // 0 and fall to the handler's default branch.
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("plan/search")) {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }

    private void initHandler() {

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1://请求理疗方案

                        // On page 1 the list is emptied before parsing, so cached and older plans
                        // are replaced rather than duplicated, and load-more is re-enabled.
                        if (begin == 1) {
                            prescriptions.clear();
                            xrview.setPullLoadEnable(true);
                        }
                        PlanSeachBean planSeachBean = JSONObject
                                .parseObject(msg.obj.toString(), PlanSeachBean.class);
                        // Only status "1" with at least one plan counts as data; anything else
                        // ends load-more and, on page 1 only, shows the empty view.
                        if (planSeachBean != null && planSeachBean.getStatus().equals("1") && planSeachBean.getPlans() != null && planSeachBean.getPlans().size() > 0) {
                            setDate(planSeachBean);
                            xrview.enableEmptyView(false);

                            // A full page of the 50 plans asked for is taken to mean more may
                            // follow; any shorter page ends load-more.
                            if (planSeachBean.getPlans().size() == 50) {
                                xrview.setPullLoadEnable(true);
                                mentalityAdapter.setCustomLoadMoreView(new FooterView(getActivity()));
                            } else {
                                xrview.setPullLoadEnable(false);
                            }
                        } else {
                            xrview.setPullLoadEnable(false);
                            if(begin==1)
                            xrview.enableEmptyView(true);
                        }
                        // Both indicators are stopped on either path, since the same message
                        // answers both refresh and load-more.
                        xrview.stopLoadMore();
                        xrview.stopRefresh();
                        mentalityAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // Runs on the handler's thread after chuckDateils has finished filling
                        // musicBeanList.
                        chuckAllMusic(musicBeanList);
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * 请求获取各设备理疗方案
     */
    private void getPlan() {
        // A logged-in user is needed for the access token; without one, or without network,
        // nothing is sent and no reply reaches the handler.
        if (Constants.loginBean != null) {
            if (NetUtil.checkNet(getActivity())) {
                params = new RequestParams();
                params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
                params.put("query.type", "系统方案");
                params.put("query.begin", begin);
                // A page size of 50 matches the full-page check in the handler.
                params.put("query.beginSize", 50);
                params.put("query.planTypeId", 4);
                // The reply is expected back in Receive under this same request name.
                pullpost("plan/search", params);
            }
        }
    }


    /**
     * 更新本地方案,部分音乐库
     *
     * @param planSeachBean
     */
    private void setDate(PlanSeachBean planSeachBean) {
        // musicIds collects the musics of one plan prescription, while prescriptionIds and
        // totalmusicIds collect those of one plan; each is reset when its level ends. For a plan
        // with prescriptions 11 (musics 3,7) and 12 (music 9), the results are "3,7" and "9", then
        // planPrescriptionIds "11,12" and plan musicIds "3,7,9".
        String musicIds = "";
        String prescriptionIds = "";
        String totalmusicIds = "";
        for (PlanSeachBean.PlansBean plansBean : planSeachBean.getPlans()) {
            for (PlanSeachBean.PlansBean.PlanPrescriptionsBean pb : plansBean.getPlanPrescriptions()) {
                //获取对应此临时表的音乐id和临时表
                for (PlanSeachBean.PlansBean.PlanPrescriptionsBean.MusicsBean mc : pb.getMusics()) {
                    musicBean = new MusicBean();
                    musicBean.setMusicName(mc.getName());
                    musicBean.setMusicId(mc.getId());
                    musicBean.setDown(false);
                    // Path starts as the music name; chuckAllMusic replaces it with the storage
                    // path once the file is found or downloaded.
                    musicBean.setPath(mc.getName());
                    musicBean.setType(mc.getMusicType().getName());
                    musicBean.setDuration(mc.getDuration());
                    musicBean.setTypeId(mc.getMusicType().getId());
                    // Url keeps the server path of the audio.
                    musicBean.setUrl(mc.getPath());

                    musicIds = musicIds + mc.getId() + ",";
                    mcList.add(musicBean);
                }
                planPrescription = new PlanPrescription();
                planPrescription.setPlanPrescriptionid(pb.getId() + "");
                planPrescription.setScentName(pb.getScent().getName());
                planPrescription.setIfCes(pb.isIfCes());
                planPrescription.setExplanation(pb.getDescription());
                planPrescription.setRemark(pb.getRemark());
                // Total count is days times the daily count, e.g. 7 days at 2 a day gives 14.
                planPrescription.setCounts(pb.getDay() * pb.getEveryday());
                planPrescription.setDays(pb.getDay());
                planPrescription.setDayCounts(pb.getEveryday());
                planPrescription.setStr(pb.getRecipe());
                // Drops the trailing comma, e.g. "3,7," becomes "3,7". With no musics the string
                // stays empty.
                planPrescription.setMusicIds(musicIds.substring(0, Math.max(0, musicIds.length() - 1)));
                planPrescription.setDuration(pb.getDuration());
                prescriptionIds = prescriptionIds + pb.getId() + ",";
                totalmusicIds = totalmusicIds + planPrescription.getMusicIds() + ",";
                ppList.add(planPrescription);
                musicIds = "";

            }
            prescription = new Prescription();
            prescription.setUserId(Constants.loginBean.getUser().getId());
            prescription.setName(plansBean.getName());
            prescription.setType(plansBean.getType());
            // Category "4" matches the local query in setDatas, so saved plans are found again on
            // the next start.
            prescription.setCategory("4");
            prescription.setDescription(plansBean.getDescription());
            prescription.setPlanId(plansBean.getId() + "");
            prescription.setTotalSize(plansBean.getTotal());

            prescription.setDoctorId(plansBean.getDoctor() == null ? "" : plansBean.getDoctor().getId() + "");
            prescription.setDoctorName(plansBean.getDoctor() == null ? "" : plansBean.getDoctor().getName());
            prescription.setPlanPrescriptionIds(prescriptionIds.substring(0, prescriptionIds.length() - 1));
            prescription.setMusicIds(totalmusicIds.substring(0, totalmusicIds.length() - 1));
            prescription.setDuration(plansBean.getDuration());
            // Appended to the adapter's list; the handler's notifyDataSetChanged then shows them.
            prescriptions.add(prescription);
            prescriptionIds = "";
            totalmusicIds = "";
        }
        // The whole lists go to SaveService with type "plan" to be stored.
        intent = new Intent(getActivity(), SaveService.class);
        intent.putExtra("type", "plan");
        Bundle bundle = new Bundle();
        bundle.putSerializable("prescriptionList", (Serializable) prescriptions);
        bundle.putSerializable("musicBeanList", (Serializable) mcList);
        bundle.putSerializable("planPrescriptionList", (Serializable) ppList);
        intent.putExtras(bundle);
        getActivity().startService(intent);
    }

    /**
     * 查询音乐详细信息,和临时处方信息
     *
     * @param pp
     */
    private void chuckDateils(final Prescription pp) {
        musicBeanList.clear();
        planPrescriptionList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ids are stored as comma-separated strings and turned into lists by
                // StringUtil.getList; each id is queried separately, so results follow the stored
                // id order.
                List<String> mcids = StringUtil.getList(pp.getMusicIds(), ",");
                for (String is : mcids) {
                    musicBeanList.addAll(DataSupport.where("musicId = ?", is).find(MusicBean.class));
                }
                List<String> ppids = StringUtil.getList(pp.getPlanPrescriptionIds(), ",");
                for (String p : ppids) {
                    planPrescriptionList.addAll(DataSupport.where("planPrescriptionid = ?", p).find(PlanPrescription.class));
                }
                // The lookups are done: message 2 runs chuckAllMusic on the handler's thread.
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * 验证本地是否下载方案,否则下载
     *
     * @param mclist
     */
    private void chuckAllMusic(List<MusicBean> mclist) {
        LogUtils.e(TAG, "mclist   " + mclist.size());
        downList.clear();
        for (MusicBean mc : mclist) {
            // Files are expected at Constants.sdPath plus the music name plus ".mp3".
            String musicpath = Constants.sdPath + mc.getMusicName() + ".mp3";
            if (FileUtils.isFileExist(musicpath)) {
                mc.setPath(musicpath);
                // For a file that exists, its path is written back to every row with this musicId.
                mc.updateAll("musicId=?", mc.getMusicId() + "");
                LogUtils.e(TAG, "musicpath   " + musicpath);
            } else {
                boolean hava = false;
                // Skips a music that is already queued, so a track used by two plan prescriptions
                // downloads only once.
                for (MusicBean musicBean : downList) {
                    if (mc.getMusicId() == musicBean.getMusicId()) {
                        hava = true;
                    }
                }
                if (!hava)
                    downList.add(mc);
            }
        }
        // With nothing missing, TreatActivity opens straight away with mine set to true and the
        // tapped prescription.
        if (downList.size() < 1) {
            LogUtils.e(TAG, "歌曲已下载 ");
            intent = new Intent(getActivity(), TreatActivity.class);
            intent.putExtra("mine", true);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ps", (Serializable) ps);
            intent.putExtras(bundle);
            Jump(intent);
        } else {
            LogUtils.e(TAG, "下载歌曲 " + downList.size());
            // The user's choice comes back through confirm; the type 2 given here is not checked
            // there.
            HintDialog downDialog = new HintDialog(getActivity(), this, "理疗方案尚未下载\n是否下载方案", "取消", "下载", 2);
            downDialog.show();
        }
    }


    /**
     * 启动下载
     */
    private void Down() {
        // Any earlier download service is stopped before the new list is started.
        if (downintent != null)
            getActivity().stopService(downintent);
        downintent = new Intent(getActivity(), DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("downList", (Serializable) downList);
        downintent.putExtras(bundle);
        // Registers the handler and this fragment to receive the startDown, downprogress and
        // sendDownStatus callbacks.
        DownloadService.setDownListener(handler, this);
        getActivity().startService(downintent);
    }

    @Override
    public void confirm(int type, boolean confirmed) {
        // Downloads start only when confirmed is true and the network is available.
        if (confirmed) {
            if (!NetUtil.checkNet(getActivity())) {
                ToastUtil.showShort(getActivity(), "请检查您的网络");
            } else {
                Down();
                // The dialog is closed in sendDownStatus after the last file.
                progressDialog.show();
            }
        }
    }

    @Override
    public void sendDownStatus(int index, long id, String path) {
        LogUtils.e(TAG, "已下载   " + path);
        // index is a position in downList; the new path is stored for every row with this musicId.
        MusicBean mc = downList.get(index);
        mc.setPath(path);
        mc.updateAll("musicId = ?", downList.get(index).getMusicId() + "");
        // Completion is taken as the report for the last position in downList.
        if (index == downList.size() - 1) {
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

    @Override
    public void startDown(int position, long id) {
        this.downId = id;
        this.index = position;
    }

    @Override
    public void downprogress(long id, int progress) {
        if (id == downId) {
            // Overall progress counts each file as 100 units: with 3 files, index 1 at 50 gives
            // 150 of 300, formatted as 50%.
            int p = index * 100 + progress;
            int all = downList.size() * 100;
            NumberFormat nt = NumberFormat.getPercentInstance();
            float baifen = (float) p / all;
            Message ms = new Message();
            ms.what = 1;
            ms.obj = nt.format(baifen);
            // The progress text goes to the dialog's own handler as message what 1.
            progressDialog.getHandler().sendMessage(ms);
        }
    }
}
