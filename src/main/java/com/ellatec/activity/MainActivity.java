/*
 * Main tabbed screen that switches among four fragments, fetches the user's plans and favorites
 * from the server, stores them locally and downloads their audio files, checks for app updates,
 * takes one location fix, and pairs and connects a Bluetooth headset. Every network reply arrives
 * in OnReceive under its request name and becomes a numbered Message on the static handler. The
 * handler parses the JSON on the main thread and calls the matching step, such as setPlanUse,
 * setDate or setPlan. setPlan hands the parsed records to SaveService and passes its music list to
 * chuckAllMusic, which queues any missing files for DownloadService. The DownListener callbacks
 * then write each downloaded file path back into the stored MusicBean rows. Bluetooth is driven by
 * a broadcast receiver: once the adapter is on, discovery and the A2DP proxy start, a matching
 * headset that is found gets bonded, and a completed bond triggers the A2DP connect.
 */
package com.ellatec.activity;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.bean.AppUpgradeCheck;
import com.ellatec.bean.PlanMineBean;
import com.ellatec.bean.PlanPrescriptionsBean;
import com.ellatec.bean.PlanViewBean;
import com.ellatec.bean.UsePlanSaveBean;
import com.ellatec.bean.UserPlanMinBean;
import com.ellatec.bean.prescription.MusicBean;
import com.ellatec.bean.prescription.PlanPrescription;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.bean.report.ReportSuperBean;
import com.ellatec.bean.report.UseRecordBean;
import com.ellatec.bluetooth2.File_SD;
import com.ellatec.dialog.HintDialog;
import com.ellatec.fragment.DoctorFragment;
import com.ellatec.fragment.MineFragment;
import com.ellatec.fragment.PhysiotherapyFragment;
import com.ellatec.fragment.ReportFragment;
import com.ellatec.listener.ConfirmListener;
import com.ellatec.listener.DownListener;
import com.ellatec.service.DownloadService;
import com.ellatec.service.SaveService;
import com.ellatec.util.Constants;
import com.ellatec.util.DownloadUtils;
import com.ellatec.util.FileUtils;
import com.ellatec.util.SharedUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class MainActivity extends BaseActivity implements DownListener {

    /**
     * Tab and fragments are parallel arrays indexed 0 to 3 in the order news, hot, find, my.
     * setReplace uses one index for both, so the two arrays must keep the same order and length.
     */
    private Button[] Tab;
    private Fragment fragments[];
    /**
     * This defaults to 0, so the first setReplace(0) hides and then shows the same fragment in one
     * transaction, and that fragment ends up visible.
     */
    private int currentTabIndex;
    private Button btnNews, btnHot, btnFind, btnMy;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. onKeyDown compares
     * the next press against it.
     */
    private long mExitTime;
    private PackageInfo mInfo;
    private AMapLocationClient mLocationClient = null;
    /**
     * Request codes passed to requestPermissions: 888 for the location request and 111 for the
     * storage request.
     */
    private int REQUEST_PERMISSION_REQ_CODE = 888;
    private static final int REQUEST_EXTERNAL_STORAGE = 111;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private BroadcastReceiver mBroadcastReceiver;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothDevice mBluetoothDevice;
    PhysiotherapyFragment physiotherapyFragment;
    ReportFragment reportFragment;
    MineFragment mineFragment;
    DoctorFragment doctorFragment;
    UseRecordBean useRecordBean;
    /**
     * Static, so it can be set from outside this activity. repostSave sends it unchanged as
     * report.path.
     */
    public static String path;
    /**
     * Static and replaced each time initHandler runs. Down also hands it to DownloadService
     * through setDownListener.
     */
    public static Handler handler;
    Prescription prescription;
    MusicBean musicBean;
    PlanPrescription planPrescription;
    /**
     * OnReceive assigns a fresh Message here for every reply, so a message already queued on the
     * handler is never refilled.
     */
    private Message msg;
    /**
     * These three lists are the fields that setDate fills. setPlan builds its own local lists with
     * the same roles instead.
     */
    List<Prescription> prescriptions = new ArrayList<>();
    List<MusicBean> mclist = new ArrayList<>();
    List<PlanPrescription> pplist = new ArrayList<>();
    /**
     * Static flag that is set by Down and cleared by sendDownStatus once the last position in
     * downList is reported.
     */
    public static boolean isDowning;
    /**
     * Files queued for DownloadService. sendDownStatus looks entries up by the position the
     * service reports, so these positions must match the list that was sent.
     */
    List<MusicBean> downList = new ArrayList<>();
    Intent downintent;
    long downId;
    /**
     * Written by startDown with the current download position. getFavorite also sends it as
     * query.begin.
     */
    int index;
    /**
     * Name prefix that a found headset must start with before it is bonded. For example, a device
     * named JT-01 matches and J-01 does not.
     */
    private String DEVICE_NAME = "JT";

    /**
     * Creates a Handler on the calling thread's looper. Because setContentView calls this, replies
     * are parsed and applied on the UI thread.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every code except 21 is produced by OnReceive from a request name. An unmatched
                // code falls through and does nothing.
                switch (msg.what) {
                    case 10:
                        UserPlanMinBean userPlanMinBean = JSONObject.parseObject(msg.obj.toString(), UserPlanMinBean.class);
                        // Local usage is stored only for status 1 with at least one user plan.
                        // Status -9 shows the server's message and clears loginBean, which makes
                        // every later request builder guarded by loginBean skip its request.
                        if (userPlanMinBean != null && userPlanMinBean.getStatus().equals("1") && userPlanMinBean.getUserPlans()!=null && userPlanMinBean.getUserPlans().size()>0) {
                            setPlanUse(userPlanMinBean);
                        } else if (userPlanMinBean != null && userPlanMinBean.getStatus().equals("-9")) {
                            Toast.makeText(getApplicationContext(), userPlanMinBean.getMsg(), Toast.LENGTH_SHORT).show();
                            Constants.loginBean = null;
                        }
                        break;
                    case 20:
                        UsePlanSaveBean usePlanSaveBean = JSONObject.parseObject(msg.obj.toString(), UsePlanSaveBean.class);
                        if (usePlanSaveBean != null && usePlanSaveBean.getStatus().equals("1")) {
                            useRecordBean = new UseRecordBean();
                            useRecordBean.setUpload(true);
                            // Marks the stored usage rows for the user, plan and prescription held
                            // in Constants.reportSuperBean as uploaded. It then refetches usage,
                            // which setPlanUse merges back in.
                            useRecordBean.updateAll("userID = ? and planId = ? and PlanPrescriptionId =?", Constants.reportSuperBean.getUserId(), Constants.reportSuperBean.getPlanId(), Constants.reportSuperBean.getPlanPrescriptionid());
                            searchPlanUseMine();
                        }
                        break;
                    // OnReceive never produces this code. msg.obj must be a plan id string, and
                    // the plan/view reply comes back as code 22.
                    case 21://根据planid 查询此方案
                        String planId = msg.obj.toString();
                        getPlanDateil(planId);
                        break;
                    case 22://查询方案返回
                        PlanViewBean planViewBean = JSONObject.parseObject(msg.obj.toString(), PlanViewBean.class);
                        // setPlan iterates the prescription list, so both the plan and its list
                        // must be present before it is called.
                        if (planViewBean.getStatus().equals("1")) {
                            if (planViewBean.getPlan() != null && planViewBean.getPlan().getPlanPrescriptions() != null) {
                                setPlan(planViewBean);
                            }
                        }
                        break;
                    case 23://获取 收藏列表 结果
                        PlanMineBean favotiteMineBean = JSONObject.parseObject(msg.obj.toString(), PlanMineBean.class);
                        // This reply lists the favorite plans. It is stored only when status is 1
                        // and the list is non-empty. Status -9 only clears the login, without a
                        // toast.
                        if (favotiteMineBean != null && favotiteMineBean.getStatus().equals("1") && favotiteMineBean.getPlans() != null && favotiteMineBean.getPlans().size() > 0) {
                            setDate(favotiteMineBean);
                        } else if (favotiteMineBean != null && favotiteMineBean.getStatus().equals("-9")) {
                            Constants.loginBean = null;
                        }
                        break;
                    case 100:
                        // The raw reply text is stored under the key level without parsing.
                        SharedUtils.setString(MainActivity.this, "level", String.valueOf(msg.obj));
                        break;
                    case 99:
                        // Declared final so the dialog's confirm callback can read the upgrade
                        // URL.
                        final AppUpgradeCheck appUpgradeCheck = JSON.parseObject(msg.obj.toString(), AppUpgradeCheck.class);
                        if (appUpgradeCheck != null && appUpgradeCheck.getStatus().equals("1") && appUpgradeCheck.getAppUpgrade() != null) {
                            HintDialog hintDialog = new HintDialog(MainActivity.this, new ConfirmListener() {
                                @Override
                                public void confirm(int type, boolean confirmed) {
                                    if (confirmed) {
                                        // The download starts only when the user picks the confirm
                                        // button. Cancelling leaves nothing to do.
                                        downLoadApk(appUpgradeCheck.getAppUpgrade().getUrl());
                                    }
                                }
                            }, "发现最新版本,是否更新?", "取消", "更新");
                            hintDialog.show();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Downloads the given URL through DownloadUtils, which is bound to this activity, and saves it
     * under the file name yunerji.apk.
     */
    private void downLoadApk(String url) {
        DownloadUtils down = new DownloadUtils();
        down.init(this);
        down.downloadFile(url, "yunerji.apk");
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_main);
        // The handler must exist before any request reply is dispatched to it.
        initHandler();
        // Registers the Bluetooth receiver here, which is why onDestroy has to unregister it.
        initParameters();
    }

    @Override
    public void initViews() {
        btnNews = (Button) findViewById(R.id.btnNews);
        btnHot = (Button) findViewById(R.id.btnHot);
        btnFind = (Button) findViewById(R.id.btnFind);
        btnMy = (Button) findViewById(R.id.btnMy);
        // Creates the JTYS directory on external storage.
        File_SD.createDirOnSDCard("JTYS");
    }

    @Override
    public void initDatas() {

        // Opens or creates the LitePal database on a background thread, so the first table
        // creation does not block the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Connector.getDatabase();
            }
        }).start();

        physiotherapyFragment = new PhysiotherapyFragment();
        reportFragment = new ReportFragment();
        doctorFragment = new DoctorFragment();
        mineFragment = new MineFragment();

        // These buttons come from initViews, which must run before this method, or else Tab would
        // hold nulls and setReplace would throw.
        Tab = new Button[]{btnNews, btnHot, btnFind, btnMy};
        fragments = new Fragment[]{physiotherapyFragment, reportFragment, doctorFragment, mineFragment};
        // Shows the first tab, which also adds its fragment to rlContent.
        setReplace(0);
    }

    @Override
    public void setDatas() {
        // Permissions are requested before the location fix starts. The fix itself does not wait
        // for the user's answer.
        initPermissions();
        initLocation();
        checkAppVersion();
        // The reply is routed as code 100 and stored raw under the key level.
        pullpost("info/level", null);
    }

    @Override
    public void ResumeDatas() {
        // Each resume refetches usage records and favorites. Both are skipped while no one is
        // logged in.
        searchPlanUseMine();
        getFavorite();
    }

    private void checkAppVersion() {
        // params is shared by every request builder, and each builder replaces it with a new
        // instance before filling it.
        params = new RequestParams();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("appSecret", "YOUR_APP_SECRET");
        params.put("query.appPackage", "com.ellatec");
        PackageManager manager = getPackageManager();
        try {
            // If the lookup fails, versionCode is left out of the request, but the request is
            // still sent.
            mInfo = manager.getPackageInfo(getPackageName(), 0);
            params.put("query.versionCode", mInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The reply is dispatched by the name app-upgrade/check.json as code 99.
        otherPost("https://api.easyapi.com/", "app-upgrade/check.json", params);
    }

    @Override
    public void setListener() {
        btnNews.setOnClickListener(this);
        btnHot.setOnClickListener(this);
        btnFind.setOnClickListener(this);
        btnMy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNews:
                // A tap switches tab and refreshes that fragment even when the tab is already
                // selected.
                setReplace(0);
                physiotherapyFragment.refresh();
                break;
            case R.id.btnHot:
                setReplace(1);
                reportFragment.refresh();
                break;
            case R.id.btnFind:
                setReplace(2);
                doctorFragment.refresh();
                break;
            case R.id.btnMy:
                setReplace(3);
                mineFragment.refresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnReceive(String requestname, String response) {
        // Maps request names to handler codes. A name not listed here is dropped, and its Message
        // is built but never sent.
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("suggest/check")) {
            msg.what = 8;
            handler.sendMessage(msg);
        } else if (requestname.equals("report/save")) {
            msg.what = 9;
            handler.sendMessage(msg);
        } else if (requestname.equals("user-plan/mine")) {
            msg.what = 10;
            handler.sendMessage(msg);
        } else if (requestname.equals("user-plan/save")) {
            msg.what = 20;
            handler.sendMessage(msg);
        } else if (requestname.equals("plan/view")) {
            msg.what = 22;
            handler.sendMessage(msg);
        } else if (requestname.equals("plan/mine")) {
            msg.what = 23;
            handler.sendMessage(msg);
        } else if (requestname.equals("app-upgrade/check.json")) {
            msg.what = 99;
            handler.sendMessage(msg);
        } else if (requestname.equals("info/level")) {
            msg.what = 100;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void setReplace(int index) {
        transaction = fragmentManager.beginTransaction();
        // Each fragment is added only once. Later switches only hide and show it, so its view and
        // state are kept.
        if (!fragments[index].isAdded()) {
            transaction.add(R.id.rlContent, fragments[index]);
        }
        // Deselects the previous tab and resets its colour before the new tab is shown.
        if (currentTabIndex > -1) {
            transaction.hide(fragments[currentTabIndex]);
            Tab[currentTabIndex].setSelected(false);
            Tab[currentTabIndex].setTextColor(getResources().getColor(R.color.txt_666));
        }
        transaction.show(fragments[index]).commit();
        Tab[index].setSelected(true);
        Tab[index].setTextColor(getResources().getColor(R.color.green));
        currentTabIndex = index;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 1000 ms close the screen. For example, a press at 5000 ms
            // shows the toast and stores 5000; a press at 5600 ms gives a difference of 600, which
            // is not above 1000, so finish runs.
            if ((System.currentTimeMillis() - mExitTime) > 1000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Back presses are always consumed here, so the base class never handles them.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initLocation() {
        mLocationClient = new AMapLocationClient(this);

        AMapLocationClientOption option = new AMapLocationClientOption();

        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // Requests a single high-accuracy fix, after which the client stops by itself.
        option.setOnceLocation(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        String city = aMapLocation.getCity();
                        String district = aMapLocation.getDistrict();
                        String lat = aMapLocation.getLatitude() + "";
                        String lng = aMapLocation.getLongitude() + "";
                        // The arguments are passed in the order city, district, longitude,
                        // latitude.
                        SharedUtils.setCityLngLat(MainActivity.this, city, district, lng, lat);
                    } else {
                        // The failure toast appears only when no latitude was ever stored. If an
                        // earlier fix exists, the failure is only logged.
                        if (StringUtil.isBlank(SharedUtils.getLat(MainActivity.this))) {
                            ToastUtil.showShort(MainActivity.this, "定位失败，请检查权限");
                        } else {
                            LogUtils.e(TAG, "定位失败");
                        }
                    }
                }
            }
        });
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created only when a Bluetooth adapter exists, so it can be null here.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        disableAdapter();
    }

    private void initPermissions() {
        try {
            // If write access is missing, read and write access are requested together in one
            // call.
            int permission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Only coarse location is checked, but fine and coarse location are requested together.
        // The rationale branch does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
        }
    }

    /**
     * Fetches favorite plans using the shared index field as the query offset. The reply is routed
     * as code 23 to setDate.
     */
    private void getFavorite() {
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("query.begin", index);
            post("plan/mine", params);
        }
    }

    /**
     * Flattens every favorite plan into MusicBean, PlanPrescription and Prescription objects and
     * hands all three lists to SaveService.
     */
    private void setDate(PlanMineBean planMineBean) {
        String musicIds = "";
        String prescriptionIds = "";
        String totalmusicIds = "";
        for (PlanMineBean.PlansBean plansBean : planMineBean.getPlans()) {
            for (PlanPrescriptionsBean pb : plansBean.getPlanPrescriptions()) {
                for (PlanPrescriptionsBean.MusicsBean mc : pb.getMusics()) {
                    musicBean = new MusicBean();
                    musicBean.setMusicName(mc.getName());
                    musicBean.setMusicId(mc.getId());
                    musicBean.setDown(false);
                    musicBean.setPath(mc.getName());
                    musicBean.setType(mc.getMusicType().getName());
                    musicBean.setDuration(mc.getDuration());
                    musicBean.setTypeId(mc.getMusicType().getId());
                    musicBean.setUrl(mc.getPath());
                    // Music ids are joined with commas and the trailing comma is cut below. For
                    // example, ids 5 and 7 give 5,7, which becomes 5,7. Math.max keeps an empty
                    // list as an empty string.
                    musicIds += mc.getId() + ",";
                    mclist.add(musicBean);
                }
                planPrescription = new PlanPrescription();
                planPrescription.setPlanPrescriptionid(pb.getId() + "");
                planPrescription.setScentName(pb.getScent().getName());
                planPrescription.setIfCes(pb.isIfCes());
                planPrescription.setExplanation(pb.getDescription());
                planPrescription.setRemark(pb.getRemark());
                // The total session count is days times sessions per day. For example, 14 days at
                // 2 per day gives 28.
                planPrescription.setCounts(pb.getDay() * pb.getEveryday());
                planPrescription.setDays(pb.getDay());
                planPrescription.setDayCounts(pb.getEveryday());
                planPrescription.setStr(pb.getRecipe());
                planPrescription.setMusicIds(musicIds.substring(0, Math.max(0, musicIds.length() - 1)));
                planPrescription.setDuration(pb.getDuration() + "");
                prescriptionIds += pb.getId() + ",";
                // Each prescription's music ids are appended to the plan total. For example, 5,7
                // and then 9 build 5,7,9, before the final trailing comma is removed.
                totalmusicIds += planPrescription.getMusicIds() + ",";
                // Reset so that the next prescription's ids start fresh.
                musicIds = "";
                pplist.add(planPrescription);
            }
            prescription = new Prescription();
            prescription.setUserId(Constants.loginBean.getUser().getId());
            prescription.setName(plansBean.getName());
            prescription.setType(plansBean.getType());
            prescription.setCategory(plansBean.getCategory());
            prescription.setDescription(plansBean.getDescription());
            prescription.setPlanId(plansBean.getId() + "");
            prescription.setTotalSize(plansBean.getTotal());
            prescription.setDoctorId(plansBean.getDoctor() == null ? "" : plansBean.getDoctor().getId() + "");
            prescription.setDoctorName(plansBean.getDoctor() == null ? "" : plansBean.getDoctor().getName());
            prescription.setPlanPrescriptionIds(prescriptionIds.substring(0, prescriptionIds.length() - 1));
            prescription.setMusicIds(totalmusicIds.substring(0, totalmusicIds.length() - 1));
            prescription.setDuration(plansBean.getDuration());
            // Both joined strings restart empty for the next plan.
            prescriptionIds = "";
            totalmusicIds = "";
            prescriptions.add(prescription);
        }
        // The type plan tells SaveService which extras to read. The lists travel as Serializable
        // extras in one bundle.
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
     * Uploads one session report. The measurement series are added only when non-blank, so empty
     * ones are left out of the request. The reply is routed under report/save.
     */
    private void repostSave(ReportSuperBean reportSuperBean) {
        params = new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        params.put("report.plan.id", reportSuperBean.getPlanId());
        params.put("report.startTime", reportSuperBean.getStartTime());
        params.put("report.endTime", reportSuperBean.getEndtime());
        params.put("report.longTime", reportSuperBean.getLongTime());
        params.put("report.type", reportSuperBean.getCategray());
        params.put("report.planPrescription.id", reportSuperBean.getPlanPrescriptionid());
        if (!StringUtil.isBlank(reportSuperBean.getEcgs())) {
            params.put("report.points", reportSuperBean.getEcgs());
        }
        if (!StringUtil.isBlank(reportSuperBean.getUpBloods())) {
            params.put("report.upBloods", reportSuperBean.getUpBloods());
        }
        if (!StringUtil.isBlank(reportSuperBean.getDownBloods())) {
            params.put("report.downBloods", reportSuperBean.getDownBloods());
        }
        if (!StringUtil.isBlank(reportSuperBean.getXxgIndexs())) {
            params.put("report.angiocarpy", reportSuperBean.getXxgIndexs());
        }
        if (!StringUtil.isBlank(reportSuperBean.getQxIndexs())) {
            params.put("report.emotional", reportSuperBean.getQxIndexs());
        }
        if (!StringUtil.isBlank(reportSuperBean.getSxIndexs())) {
            params.put("report.physical", reportSuperBean.getSxIndexs());
        }
        if (!StringUtil.isBlank(reportSuperBean.getXlIndexs())) {
            params.put("report.psychological", reportSuperBean.getXlIndexs());
        }
        params.put("report.path", path);
        pullpost("report/save", params);
    }

    /**
     * Fetches the user's plan usage. The reply is routed as code 10 to setPlanUse.
     */
    private void searchPlanUseMine() {
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            pullpost("user-plan/mine", params);
        }
    }

    /**
     * Upserts one local usage record per server entry. Every record is marked uploaded because it
     * came from the server.
     */
    private void setPlanUse(UserPlanMinBean userPlanMinBean) {

        for (UserPlanMinBean.UserPlansBean userPlansBean : userPlanMinBean.getUserPlans()) {
            useRecordBean = new UseRecordBean();
            useRecordBean.setUserID(Constants.loginBean.getUser().getId());
            useRecordBean.setPlanId(userPlansBean.getPlan().getId() + "");
            useRecordBean.setPlanPrescriptionId(userPlansBean.getPlanPrescription().getId() + "");
            useRecordBean.setUpload(true);
            useRecordBean.setSequence(userPlansBean.getSequence());
            useRecordBean.setCount(userPlansBean.getCount());
            useRecordBean.setTotal(userPlansBean.getPlan().getTotal());
            // A record is identified by user id, plan id and plan prescription id. A match is
            // updated in place; otherwise a new row is saved.
            if (DataSupport.where("userID = ? and planId = ? and PlanPrescriptionId =?", useRecordBean.getUserID(), useRecordBean.getPlanId(), useRecordBean.getPlanPrescriptionId()).count(UseRecordBean.class) > 0) {
                useRecordBean.updateAll("userID = ? and planId = ? and PlanPrescriptionId =?", useRecordBean.getUserID(), useRecordBean.getPlanId(), useRecordBean.getPlanPrescriptionId());
            } else {
                useRecordBean.save();
            }
        }
    }

    /**
     * Fetches one plan by id. The reply is routed as code 22 to setPlan.
     */
    private void getPlanDateil(String planId) {
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("id", planId);
            pullpost("plan/view", params);
        }
    }

    /**
     * Converts a single viewed plan into the same three kinds of records that setDate builds, but
     * into fresh local lists. It then saves them and checks which of their audio files still need
     * downloading.
     */
    private void setPlan(PlanViewBean planViewBean) {

        List<Prescription> prescriptions = new ArrayList<>();
        List<MusicBean> mcList = new ArrayList<>();
        List<PlanPrescription> ppList = new ArrayList<>();

        String musicIds = "";
        String prescriptionIds = "";
        String totalmusicIds = "";
        for (PlanViewBean.PlanBean.PlanPrescriptionsBean pp : planViewBean.getPlan().getPlanPrescriptions()) {
            for (PlanViewBean.PlanBean.PlanPrescriptionsBean.MusicsBean mc : pp.getMusics()) {
                MusicBean musicBean = new MusicBean();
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
            PlanPrescription planPrescription = new PlanPrescription();
            planPrescription.setPlanPrescriptionid(pp.getId() + "");
            planPrescription.setScentName(pp.getScent().getName());
            planPrescription.setIfCes(pp.isIfCes());
            planPrescription.setExplanation(pp.getDescription());
            planPrescription.setRemark(pp.getRemark());
            planPrescription.setCounts(pp.getDay() * pp.getEveryday());
            planPrescription.setDays(pp.getDay());
            planPrescription.setDayCounts(pp.getEveryday());
            planPrescription.setStr(pp.getRecipe());
            planPrescription.setMusicIds(musicIds.substring(0, Math.max(0, musicIds.length() - 1)));
            planPrescription.setDuration(pp.getDuration() + "");
            prescriptionIds += pp.getId() + ",";
            totalmusicIds += planPrescription.getMusicIds() + ",";
            ppList.add(planPrescription);
            musicIds = "";
            LogUtils.e(TAG, "planPrescription-----" + planPrescription.toString());
        }
        Prescription prescription = new Prescription();
        prescription.setUserId(Constants.loginBean.getUser().getId());
        prescription.setName(planViewBean.getPlan().getName());
        prescription.setType(planViewBean.getPlan().getType());
        // Unlike setDate, category is always stored as an empty string here.
        prescription.setCategory("");
        prescription.setDescription(planViewBean.getPlan().getDescription());
        prescription.setPlanId(planViewBean.getPlan().getId() + "");
        prescription.setTotalSize(planViewBean.getPlan().getTotal());
        prescription.setDoctorId(planViewBean.getPlan().getDoctor() == null ? "" : planViewBean.getPlan().getDoctor().getId() + "");
        prescription.setDoctorName(planViewBean.getPlan().getDoctor() == null ? "" : planViewBean.getPlan().getDoctor().getName());
        // Removes the trailing comma. For example, prescriptions 3 and 4 give 3,4, which becomes
        // 3,4.
        prescription.setPlanPrescriptionIds(prescriptionIds.substring(0, prescriptionIds.length() - 1));
        prescription.setMusicIds(totalmusicIds.substring(0, totalmusicIds.length() - 1));
        prescriptions.add(prescription);
        intent = new Intent(this, SaveService.class);
        intent.putExtra("type", "plan");
        Bundle bundle = new Bundle();
        bundle.putSerializable("prescriptionList", (Serializable) prescriptions);
        bundle.putSerializable("musicBeanList", (Serializable) mcList);
        bundle.putSerializable("planPrescriptionList", (Serializable) ppList);
        intent.putExtras(bundle);
        startService(intent);
        // Only the music of this viewed plan is checked for download, not the music handled by
        // setDate.
        chuckAllMusic(mcList);
    }

    /**
     * Splits the given music into files already on disk, whose stored path is updated, and files
     * to download, which are queued without duplicate ids.
     */
    private void chuckAllMusic(List<MusicBean> mclist) {
        LogUtils.e(TAG, "mclist   " + mclist.size());
        // The queue restarts for every call, so only this list's missing files are queued.
        downList.clear();
        for (MusicBean mc : mclist) {
            // The expected file name is the music name plus .mp3, placed under Constants.sdPath.
            String musicpath = Constants.sdPath + mc.getMusicName() + ".mp3";
            // Skips any name that resolves outside the music folder. For example, a name
            // containing ../ resolves to the parent directory and is not queued.
            if (!isInsideMusicFolder(musicpath)) {
                LogUtils.e(TAG, "musicpath outside music folder   " + musicpath);
                continue;
            }
            if (!FileUtils.isFileExist(musicpath)) {
                boolean hava = false;
                // Compares music ids so that music shared by several prescriptions is downloaded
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
                // For a file already on disk, every stored row with this music id gets the local
                // path.
                mc.setPath(musicpath);
                mc.updateAll("musicId=?", mc.getMusicId() + "");
                LogUtils.e(TAG, "musicpath   " + musicpath);
            }
        }
        // The download service starts only when at least one file is missing.
        if (downList.size() > 0) {
            Down();
        }
    }

    /**
     * Takes the canonical parent of sdPath plus .mp3 as the music folder, then requires the
     * canonical target to start with that folder plus a separator. For example, with sdPath
     * /sd/JTYS/ the folder is /sd/JTYS, so /sd/JTYS/a.mp3 passes and /sd/a.mp3 fails. An
     * IOException counts as outside.
     */
    private static boolean isInsideMusicFolder(String musicpath) {
        try {
            File base = new File(Constants.sdPath + ".mp3").getCanonicalFile().getParentFile();
            String target = new File(musicpath).getCanonicalPath();
            return base != null && target.startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void Down() {
        if (downintent != null) {
            // Stops the previous download service before a new list is sent.
            stopService(downintent);
        }
        downintent = new Intent(this, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("downList", (Serializable) downList);
        downintent.putExtras(bundle);
        // The listener is registered before the service starts, so the service's first callback
        // can reach this activity.
        DownloadService.setDownListener(handler, this);
        startService(downintent);
        isDowning = true;
    }

    /**
     * Called with a downList position once that file is saved. It stores the file path in every
     * row with that music id.
     */
    @Override
    public void sendDownStatus(int index, long id, String path) {
        LogUtils.e(TAG, "已下载   " + path);
        MusicBean mc = downList.get(index);
        mc.setPath(path);
        mc.updateAll("musicId = ?", downList.get(index).getMusicId() + "");
        // The last position ends the batch. For example, with 3 queued files, index 2 shows the
        // completion toast and clears isDowning.
        if (index == (downList.size() - 1)) {
            ToastUtil.showShort(getApplicationContext(), "购买方案下载完成");
            isDowning = false;
        }
    }

    /**
     * Records the id and position of the file the service is working on. The position also becomes
     * getFavorite's query offset.
     */
    @Override
    public void startDown(int position, long id) {
        downId = id;
        index = position;
    }

    @Override
    public void downprogress(long id, int progress) {

    }

    /**
     * Gets the default adapter and registers a receiver for adapter state, discovery and bonding.
     * The receiver stays null when the device has no Bluetooth.
     */
    private void initParameters() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                // Enabling is asynchronous, so discovery and the A2DP proxy start later, when the
                // STATE_ON broadcast arrives.
                mBluetoothAdapter.enable();
            } else {
                startDiscovery();
                getBluetoothA2DP();
            }

            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case BluetoothAdapter.ACTION_STATE_CHANGED:
                            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                            switch (state) {
                                case BluetoothAdapter.STATE_ON:
                                    startDiscovery();
                                    getBluetoothA2DP();
                                    break;
                                default:
                                    break;
                            }
                            break;

                        case BluetoothDevice.ACTION_FOUND:
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            // Only wearable headsets and headphones are considered. Other device
                            // classes are ignored.
                            int deviceClassType = device.getBluetoothClass().getDeviceClass();
                            if (deviceClassType == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                                    || deviceClassType == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) {
                                // A matching device replaces any earlier one and is bonded at
                                // once.
                                if (device.getName() != null && device.getName().startsWith(DEVICE_NAME)) {
                                    mBluetoothDevice = device;
                                    createBond();
                                }
                            }
                            break;

                        case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                            switch (bondState) {
                                case BluetoothDevice.BOND_NONE:
                                    // Pairs again only when the headset's bond was removed, not after a declined or failed pairing
                                    if (intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED
                                            && intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE).equals(mBluetoothDevice)) {
                                        createBond();
                                    }
                                    break;
                                case BluetoothDevice.BOND_BONDED:
                                    // Discovery is stopped before the A2DP connect, so an ongoing
                                    // scan does not run alongside the connection.
                                    mBluetoothAdapter.cancelDiscovery();
                                    // connect does nothing if the A2DP proxy has not yet arrived.
                                    connect();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            // These three actions are the only ones the receiver handles.
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mBroadcastReceiver, filter);
        }
    }

    private void startDiscovery() {
        // Discovery starts only when it is not already running, so repeated STATE_ON events do not
        // restart a scan.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && !mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.startDiscovery();
        }
    }

    private void getBluetoothA2DP() {
        // The proxy arrives asynchronously in onServiceConnected and is requested only once. Until
        // then mBluetoothA2dp stays null.
        if (mBluetoothAdapter != null && mBluetoothA2dp == null) {
            mBluetoothAdapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (profile == BluetoothProfile.A2DP) {
                        mBluetoothA2dp = (BluetoothA2dp) proxy;
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {

                }
            }, BluetoothProfile.A2DP);
        }
    }

    private void createBond() {
        // BluetoothDevice.createBond is public from API 19 onward, so older devices skip the bond.
        if (mBluetoothDevice != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mBluetoothDevice.createBond();
        }
    }

    // BluetoothA2dp.connect is hidden, so it is invoked through reflection
    private void connect() {
        // Needs both the A2DP proxy and a found headset. Any failure to look up or invoke the
        // method is printed and the connect is skipped.
        if (mBluetoothA2dp != null && mBluetoothDevice != null) {
            try {
                Method connect = mBluetoothA2dp.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                connect.setAccessible(true);
                connect.invoke(mBluetoothA2dp, mBluetoothDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops any running discovery and releases the A2DP proxy. The adapter itself is left switched
     * on.
     */
    private void disableAdapter() {
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
        }
    }
}
