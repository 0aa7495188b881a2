/*
 * Shows the user's favorited plans from the favorite/mine request, stores each plan with its
 * segments and music in the LitePal database, and opens TreatActivity for a tapped plan once its
 * music files are on local storage. Replies go from Receive through the handler, where setDate
 * inserts or updates MusicBean, PlanPrescription and Prescription rows and fills the list behind
 * the adapter. A tap loads the plan's music and segment rows on a background thread; message 2
 * then runs chuckAllMusic, which either opens the plan at once or asks to download the missing
 * files. Downloads run in DownloadService, whose callbacks drive the progress dialog and, after
 * the last file, the same jump.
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
import com.ellatec.bean.FavotiteMineBean;
import com.ellatec.bean.prescription.MusicBean;
import com.ellatec.bean.prescription.PlanPrescription;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.dialog.DownProgressDialog;
import com.ellatec.dialog.HintDialog;
import com.ellatec.listener.ConfirmListener;
import com.ellatec.listener.DownListener;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.service.DownloadService;
import com.ellatec.util.Constants;
import com.ellatec.util.FileUtils;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class CollectFragment extends BaseFragment implements OnRecyclerViewItemClickListener, ConfirmListener, DownListener {
    private Handler handler;
    private XRefreshView xrview;
    private RecyclerView rvview;
    private Message msg;

    MentalityAdapter mentalityAdapter;
    /**
     * Backing list of the adapter, filled from the local database in getPlan and from server
     * replies in setDate.
     */
    List<Prescription> prescriptions = new ArrayList<>();
    /**
     * Holds only the tapped plan; it is passed to TreatActivity under the "ps" key.
     */
    List<Prescription> ps = new ArrayList<>();
    Prescription prescription;
    PlanPrescription planPrescription;
    MusicBean musicBean;
    int begin = 1;
    List<MusicBean> musicBeanList = new ArrayList<>();
    List<PlanPrescription> planPrescriptionList = new ArrayList<>();
    /**
     * Music whose file is not yet on local storage, one entry per music id; the index in
     * DownloadService callbacks is a position in this list.
     */
    List<MusicBean> downList = new ArrayList<>();


    Intent downintent;
    DownProgressDialog progressDialog;

        /**
         * Set by startDown, so downprogress can ignore progress reports from any other download
         * id.
         */
        long downId;
        int index;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        layout_2 = R.layout.fragment_mine_physiothera;
        // Created before any request is sent, so replies and the download service always find a
        // handler.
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
        final HeaderLoadingView header = new HeaderLoadingView(getContext());
        xrview.setCustomHeaderView(header);
    }

    @Override
    public void setDatas() {
        progressDialog = new DownProgressDialog(getActivity());
        mentalityAdapter = new MentalityAdapter(getActivity(), this, prescriptions);
        rvview.setAdapter(mentalityAdapter);
        mentalityAdapter.setCustomLoadMoreView(new FooterView(getActivity()));
        xrview.setEmptyView(R.layout.sub_empty);
        // Kept hidden at first; the handler shows it only when page 1 comes back with nothing.
        xrview.enableEmptyView(false);
        getPlan();
    }

    @Override
    public void setListener() {
        xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        begin = 1;
                        getPlan();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        begin++;
                        getPlan();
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
        // With Bluetooth present but off, a tap only starts enabling it on a new thread and the
        // plan is not opened; the user taps again once it is on.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.enable();
                }
            }).start();
        } else {
            // ps is reset to hold just this plan before its details are loaded.
            ps.clear();
            ps.add(prescriptions.get(position));
            chuckDateils(prescriptions.get(position));
        }
    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }

    @Override
    public void Receive(String requestname, String response) {
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("favorite/mine")) {
            msg.what = 1;
        }

        handler.sendMessage(msg);
    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Page 1 clears the list, including the locally stored favorites getPlan
                        // showed, so the server data replaces them.
                        if (begin == 1) {
                            prescriptions.clear();
                            xrview.setPullLoadEnable(true);
                        }
                        FavotiteMineBean favotiteMineBean = JSONObject.parseObject(msg.obj.toString(), FavotiteMineBean.class);
                        if (favotiteMineBean != null && favotiteMineBean.getStatus().equals("1") && favotiteMineBean.getFavorites() != null && favotiteMineBean.getFavorites().size() > 0) {

                            setDate(favotiteMineBean);
                            xrview.enableEmptyView(false);
                            // Fewer than 10 favorites on a page ends paging: load-more is turned
                            // off and the footer removed.
                            if (favotiteMineBean.getFavorites().size() < 10) {
                                xrview.setPullLoadEnable(false);
                                mentalityAdapter.removeFooterView();
                            }
                        } else {
                            xrview.setPullLoadEnable(false);
                            if (begin == 1) {
                                xrview.enableEmptyView(true);
                            }
                        }
                        xrview.stopLoadMore();
                        xrview.stopRefresh();
                        mentalityAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // Runs on the main thread after chuckDateils has filled musicBeanList in
                        // the background.
                        chuckAllMusic(musicBeanList);
                        break;
                }
            }

            ;
        };
    }

    /**
     * Walks each favorite's plan, then each segment, then each music, writing rows bottom-up so
     * the comma-joined id strings on the segment and plan rows refer to rows already stored. Every
     * row is inserted when no row has its server id, and otherwise updated in place, so reloading
     * the same favorites does not duplicate rows.
     */
    private void setDate(FavotiteMineBean favotiteMineBean) {
        String musicIds = "";
        String prescriptionIds = "";
        String totalmusicIds = "";
        for (FavotiteMineBean.FavoritesBean favoritesBean : favotiteMineBean.getFavorites()) {
            for (FavotiteMineBean.FavoritesBean.PlanBean.PlanPrescriptionsBean pb : favoritesBean.getPlan().getPlanPrescriptions()) {///-----------某一处方下的具体段落
                for (FavotiteMineBean.FavoritesBean.PlanBean.PlanPrescriptionsBean.MusicsBean mc : pb.getMusics()) {//-------------------体现为音乐
                    musicBean = new MusicBean();
                    musicBean.setMusicName(mc.getName());
                    musicBean.setMusicId(mc.getId());
                    musicBean.setDown(false);
                    // The path starts as the music name; chuckAllMusic replaces it with the local
                    // file path once the file exists.
                    musicBean.setPath(mc.getName());
                    musicBean.setType(mc.getMusicType().getName());
                    musicBean.setDuration(mc.getDuration());
                    musicBean.setTypeId(mc.getMusicType().getId());
                    musicBean.setUrl(mc.getPath());
                    // Collects this segment's music ids with a trailing comma, for example "7,9,".
                    musicIds += mc.getId() + ",";
                    if (DataSupport.where("musicId=?", mc.getId() + "").count(MusicBean.class) == 0) {
                        musicBean.save();
                    } else {//-----------歌曲
                        musicBean.updateAll("musicId=?", mc.getId() + "");
                    }
                }
                planPrescription = new PlanPrescription();
                planPrescription.setPlanPrescriptionid(pb.getId() + "");//     ---------------段落ID
                planPrescription.setScentName(pb.getScent().getName());
                planPrescription.setIfCes(pb.isIfCes());//                     ---------------------是否开启电流刺激
                planPrescription.setExplanation(pb.getDescription());//          ---------------------段落说明
                planPrescription.setRemark(pb.getRemark());//                   ----------------------段落备注
                // Total runs of the segment are days times runs per day, so 7 days at 2 a day give
                // 14.
                planPrescription.setCounts(pb.getDay() * pb.getEveryday());//     -------------------段落循环总次数
                planPrescription.setDays(pb.getDay());//                        ------------------------段落使用周期
                planPrescription.setDayCounts(pb.getEveryday());//                -----------------------段落每天使用次数（每一周期）
                planPrescription.setStr(pb.getRecipe());//                        ----------------------段落香药配方
                // Drops the trailing comma, so "7,9," becomes "7,9"; Math.max keeps an empty
                // string when the segment has no music.
                planPrescription.setMusicIds(musicIds.substring(0, Math.max(0, musicIds.length() - 1)));//        ---------段落所使用的音乐
                planPrescription.setDuration(pb.getDuration() + "");//                         ----------------段落使用时间段
                prescriptionIds += pb.getId() + ",";
                // Builds the plan-wide music list from each segment's list, so segments "7,9" and
                // "12" give "7,9,12," before trimming.
                totalmusicIds += planPrescription.getMusicIds() + ",";
                if (DataSupport.where("planPrescriptionid=?", pb.getId() + "").count(PlanPrescription.class) == 0) {
                    planPrescription.save();
                } else {
                    planPrescription.updateAll("planPrescriptionid=?", pb.getId() + "");
                }
                // Reset per segment so each segment row lists only its own music.
                musicIds = "";
            }
            prescription = new Prescription();
            prescription.setUserId(Constants.loginBean.getUser().getId());
            prescription.setName(favoritesBean.getPlan().getName());
            prescription.setType(favoritesBean.getPlan().getType());
            prescription.setCategory(favoritesBean.getPlan().getCategory());
            prescription.setDescription(favoritesBean.getPlan().getDescription());
            prescription.setPlanId(favoritesBean.getPlan().getId() + "");
            prescription.setTotalSize(favoritesBean.getPlan().getTotal());
            // A plan with no doctor stores empty strings for the doctor id and name.
            prescription.setDoctorId(favoritesBean.getPlan().getDoctor() == null ? "" : favoritesBean.getPlan().getDoctor().getId() + "");
            prescription.setDoctorName(favoritesBean.getPlan().getDoctor() == null ? "" : favoritesBean.getPlan().getDoctor().getName());
            prescription.setPlanPrescriptionIds(prescriptionIds.substring(0, prescriptionIds.length() - 1));
            prescription.setMusicIds(totalmusicIds.substring(0, totalmusicIds.length() - 1));
            prescription.setDuration(favoritesBean.getPlan().getDuration() + "");
            // Marks the row as a favorite, which is what getPlan queries through isCollect.
            prescription.setCollect(true);
            if (DataSupport.where("planId=?", favoritesBean.getPlan().getId() + "").count(Prescription.class) == 0) {
                prescription.save();
            } else {
                prescription.updateAll("planId=?", favoritesBean.getPlan().getId() + "");
            }
            // Appended after the list was cleared for page 1, so later pages add to the earlier
            // ones.
            prescriptions.add(prescription);
            // Reset per favorite so each plan row lists only its own segments and music.
            prescriptionIds = "";
            totalmusicIds = "";
        }
    }

    /**
     * For the first page, shows the user's locally stored favorites before the reply arrives. A
     * first-page reply then replaces them with server data; a later page is added to the list.
     */
    private void getPlan() {
        if (begin == 1) {
            prescriptions.clear();
            if (Constants.loginBean != null && Constants.loginBean.getUser() != null){
                prescriptions.addAll(DataSupport.where("userId = ? and isCollect = ?", Constants.loginBean.getUser().getId(), "true").find(Prescription.class));
            }
            mentalityAdapter.notifyDataSetChanged();
        }
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("query.begin", begin);
            params.put("query.pageSize", 50);
            params.put("query.desc", true);
            params.put("query.order", "addTime");
            post("favorite/mine", params);
        }
    }

    /**
     * The music and segment lists are filled off the main thread, which posts message 2 once they
     * are full.
     */
    private void chuckDateils(final Prescription pp) {
        // Cleared on the calling thread before the worker fills them, so an earlier tap's rows are
        // not mixed in.
        musicBeanList.clear();
        planPrescriptionList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Splits the comma-joined ids that setDate stored and looks up each music row by
                // id.
                List<String> mcids = StringUtil.getList(pp.getMusicIds(), ",");
                for (String is : mcids) {
                    musicBeanList.addAll(DataSupport.where("musicId = ?", is).find(MusicBean.class));
                }
                List<String> ppids = StringUtil.getList(pp.getPlanPrescriptionIds(), ",");
                for (String p : ppids) {
                    planPrescriptionList.addAll(DataSupport.where("planPrescriptionid = ?", p).find(PlanPrescription.class));
                }
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    private void chuckAllMusic(List<MusicBean> mclist) {
        LogUtils.e(TAG, "mclist   " + mclist.size());
        downList.clear();
        for (MusicBean mc : mclist) {
            // The local file name is the music name plus ".mp3" under Constants.sdPath, the same
            // place downloads are checked for.
            String musicpath = Constants.sdPath + mc.getMusicName() + ".mp3";
            if (!FileUtils.isFileExist(musicpath)) {
                boolean hava = false;
                // Skips a music id already in downList, so music shared by two segments is
                // downloaded once.
                for (MusicBean musicBean : downList) {
                    if (mc.getMusicId() == musicBean.getMusicId()) {
                        hava = true;
                    }
                }
                if (!hava) {
                    downList.add(mc);
                }
            } else {
                // The file is already present, so its path is stored on every row with this music
                // id.
                mc.setPath(musicpath);
                mc.updateAll("musicId=?", mc.getMusicId() + "");
                LogUtils.e(TAG, "musicpath   " + musicpath);
            }
        }
        // Nothing left to download, so the tapped plan opens in TreatActivity straight away.
        if (downList.size() < 1) {//-------本地有全部的音乐了
            LogUtils.e(TAG, "歌曲已下载 ");
            intent = new Intent(getActivity(), TreatActivity.class);
            intent.putExtra("mine", true);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ps", (Serializable) ps);
            intent.putExtras(bundle);
            Jump(intent);
        } else {//---------本地需要下载某些歌曲
            LogUtils.e(TAG, "下载歌曲 " + downList.size());
            // Some files are missing; confirm is called back with the user's choice.
            HintDialog downDialog = new HintDialog(getActivity(), this, "理疗方案尚未下载\n是否下载方案", "取消", "下载", 2);
            downDialog.show();
        }
    }


    @Override
    public void confirm(int type, boolean confirmed) {
        if (confirmed) {
            if (!NetUtil.checkNet(getActivity())) {
                ToastUtil.showShort(getActivity(), "请检查您的网络");
            } else {
                Down();
                progressDialog.show();
            }
        }
    }

    private void Down() {
        // Stops a download service started by an earlier tap before starting a new one with the
        // current downList.
        if (downintent != null) {
            getActivity().stopService(downintent);
        }
        downintent = new Intent(getActivity(), DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("downList", (Serializable) downList);
        downintent.putExtras(bundle);
        // Registers the handler and this fragment for the service's callbacks before the service
        // starts.
        DownloadService.setDownListener(handler, this);
        getActivity().startService(downintent);
    }

    @Override
    public void sendDownStatus(int index, long id, String path) {
        LogUtils.e(TAG, "已下载   " + path);
        // index is the position in downList of the file just finished; its path is written to
        // every row with that music id.
        MusicBean mc = downList.get(index);
        mc.setPath(path);
        mc.updateAll("musicId = ?", downList.get(index).getMusicId() + "");
        // The last position finishing closes the dialog and opens the plan.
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
            downId = id;
            index = position;
    }

    @Override
    public void downprogress(long id, int progress) {
        if (id == downId){
            // Overall percent counts finished files as 100 each; with 4 files, file index 1 at 40
            // gives 140 of 400, shown as "35%".
            int p = index *100+ progress;
            int all = downList.size()*100 ;
            NumberFormat nt = NumberFormat.getPercentInstance();
            float baifen= (float) p/all;
            Message ms=new Message();
            ms.what=1;
            ms.obj= nt.format(baifen);
            progressDialog.getHandler().sendMessage(ms);
        }
    }
}
