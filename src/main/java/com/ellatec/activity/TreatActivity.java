/*
 * Runs one therapy session screen from plan choice to report upload. Prescriptions from the intent
 * fill a pager, and the selected page loads its plan prescriptions and music from the local
 * database, offering to download missing tracks. Commands go to the bound BleService through a
 * Messenger. Replies on that Messenger, local "treat" broadcasts and the activity's own timers
 * (2001 countdown, 2007 ECG sample, 2006 resend check) all arrive in one static handler, which
 * moves the integer state that setState renders. When the session ends, localSaveReport stores a
 * ReportSuperBean, uploads the data file, posts the report and record, and opens ReportActivity.
 * Separately, a system broadcast receiver pairs and connects an A2DP headset whose name starts
 * with DEVICE_NAME.
 */
package com.ellatec.activity;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.DateUtil;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.NetUtil;
import com.bangqu.utils.QiniuUpload;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.bangqu.view.ViewPagerForScrollView;
import com.ellatec.R;
import com.ellatec.adapter.TreatIndicatorAdapter;
import com.ellatec.bean.DeviceBean;
import com.ellatec.bean.PublicBean;
import com.ellatec.bean.ReportSaveBean;
import com.ellatec.bean.TreatBean;
import com.ellatec.bean.alarm.AlarmLocalBean;
import com.ellatec.bean.prescription.MusicBean;
import com.ellatec.bean.prescription.PlanPrescription;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.bean.report.ReportSuperBean;
import com.ellatec.bean.report.UseRecordBean;
import com.ellatec.bluetooth2.BleContact;
import com.ellatec.bluetooth2.BleService;
import com.ellatec.bluetooth2.BlutoothSpp;
import com.ellatec.bluetooth2.File_SD;
import com.ellatec.bluetooth2.ReportDataUtil;
import com.ellatec.dialog.DeviceDialog;
import com.ellatec.dialog.DownProgressDialog;
import com.ellatec.dialog.HintDialog;
import com.ellatec.dialog.TreatCanclDialog;
import com.ellatec.listener.ConfirmListener;
import com.ellatec.listener.DownListener;
import com.ellatec.listener.HintListener;
import com.ellatec.listener.SecListener;
import com.ellatec.listener.TListener;
import com.ellatec.service.DownloadService;
import com.ellatec.util.Constants;
import com.ellatec.util.FileUtils;
import com.ellatec.util.LogInfo;
import com.ellatec.util.SharedUtils;
import com.ellatec.view.RoundView;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.litepal.crud.DataSupport;

/**
 * Implements the dialog, device-list and media-player callback interfaces, so the dialogs it
 * creates and the player report back into these methods rather than into separate listener
 * objects.
 */
public class TreatActivity extends BaseActivity implements TListener, MediaPlayer.OnCompletionListener, ConfirmListener, SecListener, HintListener {
    /**
     * Scan result shown in the device dialog; in handler case 1 it is replaced by the
     * BleService.deviceList reference and passed to DeviceDialog with the matching DeviceBean
     * list.
     */
    List<BluetoothDevice> bluList = new ArrayList<>();
    private Button btnStart;
    private RelativeLayout rlStart;
    private LinearLayout llBinding;
    private TextView tvTime;
    private RelativeLayout rlEcg;
    private BluetoothDevice bluetoothDevice;
    private ImageView ivStart;
    private Button btnStop;
    private Button btTreat;
    /**
     * Static and rebuilt by initHandler in setContentView; the Messenger given to BleService and
     * the DownloadService listener both wrap this instance, so it must exist before bindService or
     * Down run.
     */
    public static Handler handler;
    private Message msg;
    /**
     * Wall-clock milliseconds at which the device accepted the prescription (BLEWRITETO with "0");
     * copied into alarm rows and the report.
     */
    public static long longTime;
    /**
     * Formatted as "yyyy-MM-dd HH:mm:ss"; the 2001 tick shows substring(10, length - 3), which for
     * the 19-character form is the space plus "HH:mm".
     */
    public static String starTime = "";
    String endTime = "";
    /**
     * Seconds counted by the 2001 loop, incremented only while isTreatment is true, so paused time
     * is not counted.
     */
    int continueTimes = 0;
    TreatIndicatorAdapter treatIndicatorAdapter;
    private ViewPagerForScrollView pager;
    /**
     * Number of prescriptions in ps, which is also the pager's page count and the denominator of
     * the "n/size" counter.
     */
    int size = 0;
    private RelativeLayout rlDeviceState;
    private Button btBast;
    private TextView tvCount;
    private Button btNext;
    private RoundView rvProgress;
    List<Prescription> ps = new ArrayList<>();
    /**
     * Output of getPpIndex, shared by getTreatFragment and the 2000 handler; each call overwrites
     * it, so it holds the result for whichever plan was computed last.
     */
    int ppIndex = 0;
    Prescription prescription;
    List<MusicBean> musicList = new ArrayList<>();
    List<MusicBean> playMusicList = new ArrayList<>();
    List<PlanPrescription> planPrescriptionList = new ArrayList<>();
    TreatBean treatBean;
    List<TreatBean> treatBeanList = new ArrayList<>();
    private RotateAnimation rotateAnimation = null;
    boolean mine = false;
    /**
     * Second output of getPpIndex (the use-record count), read by getTreatFragment right after the
     * call.
     */
    int count;
    /**
     * Zero-based page of the selected prescription; chuckPlan and the 2000 handler read ps at this
     * index.
     */
    int nowPagerPosition = 0;
    UseRecordBean useRecordBean;
    private Button btAdd;
    private LinearLayout llNoPlan;
    private ImageView ivMusic;
    TextView tvErJiName;
    int id = 0;
    MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Last battery value shown; the views are only touched when a new value differs, so an initial
     * report of 0 leaves the text unchanged.
     */
    int nowVOL = 0;
    /**
     * Set when a prescription is sent; while true, paging by swipe or by the previous/next buttons
     * is refused.
     */
    boolean isOpera = false;
    ImageView ivBattery;
    TextView tvBattery;
    /**
     * True while a session is running and not paused; gates the countdown, ECG resampling, the
     * 15-minute cancel dialog and the back-key confirmation.
     */
    boolean isTreatment;
    private DeviceBean deviceBean;
    private DeviceDialog deviceDialog;
    private List<DeviceBean> listdevices;

    /**
     * Tracks whose mp3 is not on disk; DownloadService callbacks report positions in this list, so
     * its order must not change while a download runs.
     */
    List<MusicBean> downList = new ArrayList<>();
    DownProgressDialog progressDialog;
    Intent downintent;
    /**
     * Id and list position of the file DownloadService is currently fetching, set in startDown and
     * used in downprogress to ignore other downloads and compute overall progress.
     */
    long downId;
    int index;

    /**
     * Marks tracks found at sdPath + name + ".mp3" with their path and updates every row with that
     * musicId, and queues the rest (once each, by contains) for download; a null or empty list, or
     * no missing files, returns without a dialog.
     */
    private void chuckAllMusic(List<MusicBean> mclist) {
        if (mclist == null || mclist.size() == 0) return;
        downList.clear();
        for (MusicBean mc : mclist) {
            String musicpath = Constants.sdPath + mc.getMusicName() + ".mp3";
            if (!FileUtils.isFileExist(musicpath)) {
                if (!downList.contains(mc)) downList.add(mc);
            } else {
                mc.setPath(musicpath);
                mc.updateAll("musicId=?", mc.getMusicId() + "");
            }
        }
        if (downList.size() < 1) return;
        // The progress dialog is created before the prompt so the confirm callback and the
        // download listener can both reach it.
        progressDialog = new DownProgressDialog(this);
        HintDialog downDialog = new HintDialog(this,
                new ConfirmListener() {
                    @Override
                    public void confirm(int type, boolean confirmed) {
                        if (confirmed) {
                            // Without a network only a toast is shown and nothing is queued;
                            // declining the prompt does nothing.
                            if (!NetUtil.checkNet(TreatActivity.this)) {
                                ToastUtil.showShort(TreatActivity.this, "请检查您的网络");
                            } else {
                                Down();
                                progressDialog.show();
                            }
                        }
                    }
                }, "理疗方案尚未下载\n是否下载方案", "取消", "下载", 2);
        downDialog.show();
    }

    /**
     * Starts DownloadService with the whole downList as a serializable extra, stopping any
     * previously started instance first so two services do not fetch the same list.
     */
    private void Down() {
        if (downintent != null) {
            stopService(downintent);
        }
        downintent = new Intent(this, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("downList", (Serializable) downList);
        downintent.putExtras(bundle);
        // The listener is registered with the handler before startService, so the first callbacks
        // already have somewhere to go.
        DownloadService.setDownListener(handler, new DownListener() {
            @Override
            public void sendDownStatus(int index, long id, String path) {
                // Stores each finished file's path on its MusicBean and in the database; the
                // dialog closes only when the last queued index finishes.
                MusicBean mc = downList.get(index);
                mc.setPath(path);
                mc.updateAll("musicId = ?", downList.get(index).getMusicId() + "");
                if (index == downList.size() - 1) {
                    progressDialog.disDialog();
                    ToastUtil.showShort(TreatActivity.this, "下载完成");
                }
            }

            @Override
            public void startDown(int position, long id) {
                downId = id;
                index = position;
            }

            @Override
            public void downprogress(long id, int progress) {
                if (id == downId) {
                    // overall progress across all queued files
                    int p = index * 100 + progress;
                    // With 3 queued files and the second (index 1) at 50, p is 150 of 300; the
                    // float cast keeps 0.5 instead of integer 0, and the percent formatter turns
                    // it into 50%.
                    int all = downList.size() * 100;
                    NumberFormat nt = NumberFormat.getPercentInstance();
                    float percent = (float) p / all;
                    Message ms = new Message();
                    ms.what = 1;
                    ms.obj = nt.format(percent);
                    // The text is handed to the dialog's own handler as message 1 rather than set
                    // directly.
                    progressDialog.getHandler().sendMessage(ms);
                }
            }
        });
        startService(downintent);
    }

    public String path;
    PlanPrescription planPrescription;

    /**
     * Creates the handler before binding BleService, because onServiceConnected wraps that handler
     * in the reply Messenger; a bind failure is only logged.
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_treat);
        initHandler();
        try {
            Intent intentBle = new Intent(this, BleService.class);
            bindService(intentBle, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogInfo.error(e);
        }

    }

    /**
     * Used only as the log tag in onComplete.
     */
    private static final String TAG = "BluetoothA2DP";
    BluetoothAdapter bluetoothAdapter;

    @Override
    public void initViews() {
        rlDeviceState = (RelativeLayout) findViewById(R.id.rlDeviceState);
        btBast = (Button) findViewById(R.id.btBast);
        tvCount = (TextView) findViewById(R.id.tvCount);
        btNext = (Button) findViewById(R.id.btNext);
        rvProgress = (RoundView) findViewById(R.id.rvProgress);
        rlEcg = (RelativeLayout) findViewById(R.id.rlEcg);
        tvTime = (TextView) findViewById(R.id.tvTime);
        ivMusic = (ImageView) findViewById(R.id.ivMusic);
        llBinding = (LinearLayout) findViewById(R.id.llBinding);
        rlStart = (RelativeLayout) findViewById(R.id.rlStart);
        ivStart = (ImageView) findViewById(R.id.ivStart);
        btnStart = (Button) findViewById(R.id.btnStart);
        btTreat = (Button) findViewById(R.id.btTreat);
        btnStop = (Button) findViewById(R.id.btnStop);
        pager = (ViewPagerForScrollView) findViewById(R.id.pager);
        viewStub = findViewById(R.id.viewStub);
        ivBattery = (ImageView) findViewById(R.id.ivBattery);
        tvBattery = (TextView) findViewById(R.id.tvBattery);
        tvErJiName = (TextView) findViewById(R.id.tvErJiName);
        llNoPlan = (LinearLayout) findViewById(R.id.llNoPlan);
        btAdd = (Button) findViewById(R.id.btAdd);
    }

    @Override
    public void initHead() {
        super.initHead();
        if (rlBack != null) {
            // While a session runs, the back arrow asks for confirmation through a HintDialog that
            // answers into this activity's listener methods; otherwise it closes the screen at
            // once.
            rlBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isTreatment) {
                        HintDialog hintDialog = new HintDialog(TreatActivity.this, TreatActivity.this, "是否结束调理", "取消", "确定");
                        hintDialog.show();
                    } else finish();
                }
            });
        }
    }

    @Override
    public void initDatas() {
        pager.setNoScroll(false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page shown is the selected plan, whether swiped or paged by 上一个/下一个; a swipe is
                // refused while a session runs, as the buttons are.
                if (position == nowPagerPosition) return;
                // Reverting with setCurrentItem(nowPagerPosition) fires this callback again with
                // the same position, which the check above returns from, so it does not loop.
                if (isOpera) {
                    ToastUtil.showShort(TreatActivity.this, "理疗进行中");
                    pager.setCurrentItem(nowPagerPosition);
                    return;
                }
                nowPagerPosition = position;
                // One-based counter with the current number in green, e.g. page index 2 of 5 shows
                // 3/5.
                tvCount.setText(Html.fromHtml("<font color='#20a871'>" + (nowPagerPosition + 1) + "</font>/" + size));
                // Switching plans drops the old playlist, reloads lists for the new prescription
                // in the background (ending in message 2000) and resets the player so the previous
                // plan's track does not keep playing.
                playMusicList.clear();
                chuckPlan();
                player.stop();
                player.reset();
            }
        });
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        setTitle("开始调理");
        setTopBgColor(R.color.transparent);
        initBroadcastReceiver();
        mine = getIntent().getBooleanExtra("mine", false);
        // The intent must carry "ps"; size and every page lookup depend on it. With "mine" set,
        // the page to open comes from the "position" extra instead of 0.
        ps = (ArrayList<Prescription>) getIntent().getSerializableExtra("ps");
        if (mine) {
            nowPagerPosition = getIntent().getIntExtra("position", 0);
        }
        size = ps.size();
        // No prescriptions shows the empty layout with the add button and hides the pager and its
        // counter.
        if (size == 0) {
            btTreat.setVisibility(View.GONE);
            viewStub.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            llNoPlan.setVisibility(View.VISIBLE);
        } else {
            playMusicList.clear();
            chuckPlan();
            // chuckPlan runs first, but its database work finishes later on a thread, while
            // getTreatFragment queries the database itself on this thread.
            getTreatFragment();
            // The counter strip appears only with more than one plan; the plain "1/size" text is
            // overwritten right away by the colored form.
            if (size > 1) {
                tvCount.setText("1/" + size);
                viewStub.setVisibility(View.VISIBLE);
                pager.setCurrentItem(nowPagerPosition);
                tvCount.setText(Html.fromHtml("<font color='#20a871'>" + (nowPagerPosition + 1) + "</font>/" + size));
            }
        }
        // The screen opens on the binding entry; the start panel and treat button stay hidden
        // until setState shows them.
        llBinding.setVisibility(View.VISIBLE);
        rlStart.setVisibility(View.GONE);
        rlEcg.setVisibility(View.GONE);
        btTreat.setVisibility(View.GONE);

    }

    /**
     * Builds one TreatBean per prescription for the pager. Each looks up its plan prescriptions by
     * the comma-separated id list, then calls getPpIndex, whose side outputs ppIndex and count are
     * read right after, so the call must come before those reads.
     */
    private void getTreatFragment() {
        treatBeanList.clear();
        for (Prescription pt : ps) {
            treatBean = new TreatBean();
            treatBean.name = pt.getName();
            treatBean.totalCount = pt.getTotalSize();
            treatBean.intro = pt.getDescription();
            List<String> ppids = StringUtil.getList(pt.getPlanPrescriptionIds(), ",");
            List<PlanPrescription> ppl = new ArrayList<>();
            for (String p : ppids) {
                ppl.addAll(DataSupport.where("planPrescriptionid = ?", p).find(PlanPrescription.class));
            }
            getPpIndex(pt, ppl);
            treatBean.nowCouint = count;
            treatBean.tea = ppl.get(ppIndex).getScentName();
            treatBean.open = ppl.get(ppIndex).isIfCes();
            treatBean.explain = ppl.get(ppIndex).getExplanation();
            treatBean.taboo = ppl.get(ppIndex).getRemark();
            treatBeanList.add(treatBean);
        }
        treatIndicatorAdapter = new TreatIndicatorAdapter(getSupportFragmentManager(), mine, treatBeanList, TreatActivity.this);
        pager.setAdapter(treatIndicatorAdapter);
        pager.setCurrentItem(nowPagerPosition);
    }


    /**
     * The rotation makes one turn every 3 s, linearly and without end, and is cancelled by the
     * states that stop waiting; a stored MAC starts in state -1 (a known device is being
     * searched).
     */
    @Override
    public void setDatas() {
        isConnected = false;
        rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(3000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        ivStart.setAnimation(rotateAnimation);
        if (!StringUtil.isBlank(SharedUtils.getMac(this))) {
            state = -1;
            setState();
        }
        // Starts the separate A2DP headset pairing flow, independent of the BleService connection.
        initParameters();

    }

    @Override
    public void setListener() {
        llBinding.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        btTreat.setOnClickListener(this);
        btnStop.setOnClickListener(this);
        btBast.setOnClickListener(this);
        btNext.setOnClickListener(this);
        player.setOnCompletionListener(this);
        btnStop.setOnClickListener(this);
        btAdd.setOnClickListener(this);
    }

    /**
     * What btnStart does depends on state: -1, 0 and 10 start a new search, 2 and 4 reopen the
     * device dialog, 8 turns the adapter on or rescans, and other states do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBinding:
                state = 1;
                setState();
                searchDevice();
                break;
            case R.id.btnStart:
                if (state == -1) {
                    state = 1;
                    setState();
                    searchDevice();
                } else if (state == 0) {
                    state = 1;
                    setState();
                    searchDevice();
                } else if (state == 2) {
                    if (deviceDialog != null) deviceDialog.show();
                } else if (state == 4) {
                    if (deviceDialog != null) deviceDialog.show();
                } else if (state == 8) {
                    if (!bluetoothAdapter.isEnabled()) bluetoothAdapter.enable();
                    else {
                        btnStart.setText("重新搜索设备");
                        searchDevice();
                    }
                } else if (state == 10) {
                    state = 1;
                    setState();
                    searchDevice();
                }
                break;
            case R.id.btnStop:
                // Pause and resume are told apart by the button text, so these labels and the
                // setText calls below must stay in step.
                if (btnStop.getText().toString().equals("暂停调理")) {
                    isTreatment = false;
                    if (animationMusic != null) animationMusic.stop();
                    btnStop.setText("继续调理");
                    if (player.isPlaying()) player.pause();
                    // A paused session schedules 2004 in 15 minutes; resuming does not remove it,
                    // but the 2004 case checks isTreatment, so it only shows the cancel dialog if
                    // the session is still paused then.
                    handler.sendEmptyMessageDelayed(2004, 15 * 60 * 1000);
                    sendMsg(BleContact.BLESTOP);
                } else if (btnStop.getText().toString().equals("继续调理")) {
                    isTreatment = true;
                    btnStop.setText("暂停调理");
                    animationMusic.start();
                    player.start();
                    sendMsg(BleContact.BLETREATPAUSE);
                }
                break;
            case R.id.btTreat:
                if (size == 0) return;
                if (btTreat.getText().toString().equals("开始调理")) {
                    // The prescription's stored index picks the plan prescription, with 0 when the
                    // index is null; a blank command string means state 11 instead of a send.
                    String chufang = planPrescriptionList.get(prescription.getIndex() == null ? 0 : prescription.getIndex()).getStr();
                    if (StringUtil.isBlank(chufang)) {
                        state = 11;
                        setState();
                    } else {
                        ssuedprescription(chufang);
                        // State 9 disables the treat button until BLEWRITETO reports success, and
                        // isOpera locks the pager from here on.
                        state = 9;
                        setState();
                        isOpera = true;
                    }
                } else if (btTreat.getText().toString().equals("结束调理")) {
                    HintDialog hintDialog = new HintDialog(this, this, "是否结束调理", "取消", "确定");
                    hintDialog.show();
                }
                break;
            case R.id.btAdd:
                Jump(AddDoctorActivity.class);
                break;
            case R.id.btBast:
                if (isOpera) {
                    ToastUtil.showShort(this, "理疗进行中");
                    return;
                }
                // These buttons only move the pager; onPageSelected does the reload and the bounds
                // check keeps the page within 0..size-1.
                if (nowPagerPosition != 0) {
                    pager.setCurrentItem(nowPagerPosition - 1);
                }
                break;
            case R.id.btNext:
                if (isOpera) {
                    ToastUtil.showShort(this, "理疗进行中");
                    return;
                }
                if (nowPagerPosition != size - 1) {
                    pager.setCurrentItem(nowPagerPosition + 1);
                }
                break;
        }

    }

    @Override
    public void ResumeDatas() {

    }

    /**
     * Unbinds the service, unregisters both receivers and closes the headset proxy; the handler is
     * static, so its pending timers (2001, 2004, 2006, 2007) are removed before the activity goes
     * away.
     */
    @Override
    public void onDestroy() {
        isTreatment = false;
        deviceDialog = null;
        player.stop();
        player.release();
        if (connection != null) {
            unbindService(connection);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcastReceiver);
        unregisterReceiver(mBroadcastReceiver);
        disableAdapter();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * With the adapter off it only switches it on from a worker thread and returns without
     * scanning; otherwise it asks the service to scan and posts message 1 after 5 s to judge the
     * result.
     */
    private void searchDevice() {
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.enable();
                }
            }).start();
        } else {
            try {
                sendMsg(BleContact.BLESCAN);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessageDelayed(msg, 5000);
            } catch (Exception e) {
                LogInfo.error(e);
            }

        }
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // State 7 means the session is already ending, so a drop then is ignored. A
                    // drop during a running session stops the music and arms the 15-minute cancel
                    // check, and every other case moves to state 8 and either turns the adapter on
                    // or asks the service to reconnect.
                    case BleContact.BLEDISCONNECT:
                        LogInfo.error("BLEDISCONNECT");
                        if (state == 7) return;
                        if (isConnected && isTreatment) {
                            isConnected = false;
                            if (player != null) {
                                player.stop();
                            }
                            if (isTreatment) {
                                handler.sendEmptyMessageDelayed(2004, 15 * 60 * 1000);
                            }
                        }
                        state = 8;
                        if (!bluetoothAdapter.isEnabled()) {
                            bluetoothAdapter.enable();
                            Toast.makeText(TreatActivity.this, "蓝牙断开", Toast.LENGTH_SHORT).show();
                        } else {
                            setState();
                            btnStart.setText("设备重连中…");
                            sendMsg(BleContact.BLECONNECT);
                        }

                        break;
                    case BleContact.BLECONNECTING:
                        // Removing message 1 cancels the 5-second scan timeout, so a device that
                        // is connecting is not reported as not found.
                        handler.removeMessages(1);
                        if (state == 5 || state == 6 || state == 8 || state == 9) return;
                        state = 3;
                        setState();
                        break;
                    case BleContact.BLECONNECTED:
                        handler.removeMessages(1);
                        if (state == 5 || state == 6 || state == 9) return;
                        // A reconnect during a session restores the session panel but returns
                        // without setState, so state stays 8 and a later drop or failure is again
                        // treated as a reconnect case.
                        if (state == 8) {
                            if (isTreatment) {
                                rlStart.setEnabled(false);
                                rlStart.setVisibility(View.GONE);
                                rlEcg.setVisibility(View.VISIBLE);
                                btnStart.setEnabled(false);
                                btTreat.setVisibility(View.VISIBLE);
                                btnStop.setVisibility(View.VISIBLE);
                                isConnected = true;
                                if (player != null) {
                                    player.pause();
                                }
                                return;
                            } else {
                                state = 5;
                                setState();
                                return;
                            }
                        }
                        // A normal first connection shows the device name and moves to state 5,
                        // which reveals the treat button.
                        rlDeviceState.setVisibility(View.VISIBLE);
                        tvErJiName.setText(BleService.deviceName);
                        state = 5;
                        setState();
                        isConnected = true;
                        break;
                    case BleContact.BLECONNECTFIAL:
                        // In state 8 each failure immediately asks for another connect; there is
                        // no retry limit here.
                        if (state == 8) {
                            btnStart.setText("设备重连中…");
                            sendMsg(BleContact.BLECONNECT);
                            return;
                        }
                        if (state == 5 || state == 6 || state == 9) return;
                        state = 4;
                        setState();
                        break;
                    // Scan timeout from searchDevice; it acts only in states up to 4 or in state
                    // 8. With a stored MAC no list is offered and the screen falls back to state
                    // 0, otherwise the service's found devices fill the DeviceDialog, whose choice
                    // comes back through tListener.
                    case 1:
                        if (state > 4) {
                            if (state != 8) break;
                        }
                        if (!StringUtil.isBlank(SharedUtils.getMac(TreatActivity.this))) {
                            ToastUtil.showShort(TreatActivity.this, "请检查设备是否开启");
                            state = 0;
                            setState();
                            break;
                        }
                        try {
                            rotateAnimation.cancel();
                            bluList.clear();
                            bluList = BleService.deviceList;
                            if (bluList != null && bluList.size() > 0) {
                                listdevices = new ArrayList<>();
                                for (int i = 0; i < bluList.size(); i++) {
                                    deviceBean = new DeviceBean();
                                    deviceBean.name = bluList.get(i).getName();
                                    deviceBean.mac = bluList.get(i).getAddress();
                                    listdevices.add(deviceBean);
                                }
                                deviceDialog = new DeviceDialog(TreatActivity.this, listdevices, TreatActivity.this, bluList);
                                deviceDialog.show();
                            } else {
                                ToastUtil.showShort(TreatActivity.this, "请检查设备是否开启");
                                state = 0;
                                setState();
                            }
                        } catch (Exception e) {
                            ToastUtil.showShort(TreatActivity.this, "请检查设备是否开启");
                            state = 0;
                            setState();
                        }
                        break;
                    case BleContact.MESSAGE_SEND_EX:
                        // The payload is an int array: element 0 goes to the sequence field and is
                        // sent to suggest/check, element 1 to alarmStart. The row is saved with
                        // upload "false" first, and the 8001 reply flips it to "true".
                        alarm = (int[]) msg.obj;
                        alarmLocalBean = new AlarmLocalBean();
                        alarmLocalBean.setUserId(Constants.loginBean.getUser().getId());
                        alarmLocalBean.setPlanId("" + prescription.getPlanId());
                        alarmLocalBean.setStartTime(starTime);
                        alarmLocalBean.setLongTime(longTime + "");
                        alarmLocalBean.setAlarmTime(DateUtil.getTimeDateString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        alarmLocalBean.setSequence("" + alarm[0]);
                        alarmLocalBean.setAlarmStart("" + alarm[1]);
                        alarmLocalBean.setUpload("false");
                        alarmLocalBean.save();
                        params = new RequestParams();
                        params.put("query.sequence", alarm[0]);
                        pullpost("suggest/check", params);
                        break;
                    case BleContact.BLEWRITETO: //处方发送成功，开始常规调理
                        String writeState = msg.obj.toString();
                        // suedreCount is raised both here and in ssuedprescription, so sends and
                        // replies both count toward the limit of 5 checked here and in case 2006.
                        suedreCount += 1;
                        // Any other reply before the session starts resends the same plan
                        // prescription string (or goes to state 10 at the limit); a reply during a
                        // session is only counted.
                        if (writeState.equals("0")) {
                            Constants.planId = "" + prescription.getPlanId();
                            isTreatment = true;
                            rlStart.setEnabled(false);
                            rlStart.setVisibility(View.GONE);
                            rlEcg.setVisibility(View.VISIBLE);
                            ivMusic.setImageResource(R.drawable.anim_music);
                            animationMusic = (AnimationDrawable) ivMusic.getDrawable();
                            animationMusic.start();
                            btnStop.setVisibility(View.VISIBLE);
                            btTreat.setText("结束调理");
                            sendMsg(BleContact.START);
                            //音乐
                            if (playPosition >= playMusicList.size()) {
                                Toast.makeText(TreatActivity.this, "无音乐", Toast.LENGTH_SHORT).show();
                            } else {
                                PlayMusic(playMusicList.get(playPosition));
                            }
                            setCES();
                            longTime = System.currentTimeMillis();
                            starTime = DateUtil.getTimeDateString(new Date(), "yyyy-MM-dd HH:mm:ss");
                            // Removing 2001 before posting it keeps a single one-second loop even
                            // if success is reported twice.
                            handler.removeMessages(2001);
                            handler.sendEmptyMessage(2001);
                            btTreat.setEnabled(true);
                            rvProgress.setprogress(0);
                            // The first ECG summary is taken 15 s after start; later ones follow
                            // every reportTime seconds through case 2007.
                            sendEmptyMessageDelayed(2007, 15000);
                        } else if (!isTreatment) {
                            if (suedreCount == 5) {
                                state = 10;
                                setState();
                            } else {
                                String chufang = planPrescriptionList.get(ppIndex).getStr();
                                ssuedprescription(chufang);
                            }
                        }
                        break;
                    case 2007:
                        getEcg();
                        if (isTreatment) {
                            // reportTime is 300, so samples repeat every 300000 ms; the loop stops
                            // once isTreatment is false at a tick.
                            sendEmptyMessageDelayed(2007, reportTime * 1000);
                        }
                        break;
                    case BleContact.MESSAGE_SEND_ECG:
                        LogInfo.error("ECG" + BlutoothSpp.getBMP());
                        // Collects the current heart-rate reading per ECG message so getEcg can
                        // average the readings gathered since the last summary.
                        ecglist.add(BlutoothSpp.getBMP());
                        break;
                    case BleContact.MESSAGE_SEND_LBMP:
                        LogInfo.error("LBMP" + BlutoothSpp.getLBMP());
                        break;
                    // Posted by chuckPlan's worker once the lists are filled (and by the plan/view
                    // response), so it runs on the main thread after the database reads; failures
                    // here are printed and swallowed.
                    case 2000:
                        chuckAllMusic(musicList);
                        try {
                            // Computes which plan prescription of the current page is due and
                            // builds playMusicList for it; the download check runs on musicList
                            // first.
                            getPpIndex(ps.get(nowPagerPosition), planPrescriptionList);
                            planPrescription = planPrescriptionList.get(ppIndex);
                            pager.setCurrentItem(nowPagerPosition);
                            getNewMusic();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2001: //常规开始循环计时定时任务
                        if (isTreatment) {
                            int times = 0;
                            // The duration is in seconds, with 1800 when blank; e.g. a duration of
                            // 1800 shows 00:00 at tick 1800, but the report is saved only when
                            // continueTimes reaches 2100 (1800 + reportTime).
                            if (StringUtil.isBlank(prescription.getDuration())) {
                                times = 30 * 60;
                            } else {
                                times = Integer.parseInt(prescription.getDuration());
                            }
                            if (times >= continueTimes) {
                                tvTime.setText("起始时间 " + starTime.substring(10, starTime.length() - 3) + "\n" + "剩余时间  " + getContinueTime(times - continueTimes));
                            }
                            if (times + reportTime <= continueTimes) {
                                localSaveReport();
                                break;
                            } else {
                                continueTimes += 1;
                                // Integer division, so 1800 elapsed seconds gives progress 180.
                                rvProgress.setprogress(continueTimes / 10);
                            }
                        }
                        // Keeps ticking each second even while paused, but only counts while
                        // isTreatment is true; the save branch breaks out before this, which ends
                        // the loop.
                        handler.sendEmptyMessageDelayed(2001, 1000);
                        break;
                    case 2002:
                        // type = 1 tells onComplete that the upload callback belongs to a report,
                        // so the token request leads to the file upload and then repostSave.
                        Constants.reportSuperBean.save();
                        type = 1;
                        pullpost("qiniu/uptoken", null);
                        addPlanUseMine();
                        break;
                    case 2003:
                        searchPlanUseMine();
                        break;
                    case 2004:
                        try {
                            if (!isTreatment) {
                                // Shown only if the session is still paused or disconnected when
                                // the 15-minute timer fires.
                                TreatCanclDialog treatCanclDialog = new TreatCanclDialog(TreatActivity.this, TreatActivity.this);
                                treatCanclDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2006:
                        // Resend check posted 2 s after each send; once the session has started it
                        // does nothing, and it stops resending after five counted attempts.
                        if (!isTreatment) {
                            if (suedreCount < 5) {
                                String chufang = planPrescriptionList.get(prescription.getIndex() == null ? 0 : ps.get(nowPagerPosition).getIndex()).getStr();
                                ssuedprescription(chufang);
                            } else {
                                state = 10;
                                setState();
                            }
                        }
                        break;
                    case 8001:
                        PublicBean publicBean = JSONObject.parseObject(msg.obj.toString(), PublicBean.class);
                        // A missing response or a status other than "1" leaves the alarm row
                        // marked as not uploaded.
                        if (publicBean == null || !publicBean.getStatus().equals("1")) return;
                        alarmLocalBean.setUpload("true");
                        alarmLocalBean.updateAll("userId = ? and alarmTime = ?", alarmLocalBean.getUserId(), alarmLocalBean.getAlarmTime());
                        break;
                    case 8002:
                        ReportSaveBean reportSaveBean = JSONObject.parseObject(msg.obj.toString(), ReportSaveBean.class);
                        if (reportSaveBean == null || !reportSaveBean.getStatus().equals("1")) return;
                        // The course report id is stored only when the server returned one; the
                        // report id, uploaded file URL and uploaded flag are written back to the
                        // local row before the record is posted and the report screen opens.
                        if (reportSaveBean.getReport().getCourseReport() != null) {
                            Constants.reportSuperBean.setCuserReportId("" + reportSaveBean.getReport().getCourseReport().getId());
                        }
                        Constants.reportSuperBean.setReportSuperId("" + reportSaveBean.getReport().getId());
                        Constants.reportSuperBean.setUrlpath(path);
                        Constants.reportSuperBean.setUpload("true");
                        Constants.reportSuperBean.updateAll("userId = ? and startTime = ?", Constants.loginBean.getUser().getId(), Constants.reportSuperBean.getStartTime());
                        reportid = "" + reportSaveBean.getReport().getId();
                        saveRecord(Constants.reportSuperBean);
                        gotoReportActivity();
                        break;
                    case BleContact.BLEVOL:
                        int vol = (int) msg.obj;
                        // Icon buckets are 0, 1–29, 30–44, 45–68, 69–94 and everything else (95
                        // and up, or negative); e.g. 50 picks ic_battery_45_69 and the text reads
                        // "50h".
                        if (nowVOL != vol) {
                            nowVOL = vol;
                            tvBattery.setText(nowVOL + "h");
                            if (nowVOL == 0) {
                                ivBattery.setImageResource(R.drawable.ic_battery_0);
                            } else if (nowVOL > 0 && nowVOL < 30) {
                                ivBattery.setImageResource(R.drawable.ic_battery_5_30);
                            } else if (nowVOL > 29 && nowVOL < 45) {
                                ivBattery.setImageResource(R.drawable.ic_battery_29_44);
                            } else if (nowVOL > 44 && nowVOL < 69) {
                                ivBattery.setImageResource(R.drawable.ic_battery_45_69);
                            } else if (nowVOL > 68 && nowVOL < 95) {
                                ivBattery.setImageResource(R.drawable.ic_battery_70_94);
                            } else {
                                ivBattery.setImageResource(R.drawable.ic_battery_95_100);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Count of prescription sends and BLEWRITETO replies in this screen; compared against 5.
     */
    int suedreCount = 0;
    ReportSuperBean superBean;

    /**
     * State 7 first, so a disconnect reported while finishing is ignored. The device is told to
     * finish and the data file is closed. Only a session longer than reportTime (300 s) gets a
     * report; a shorter one just closes the screen.
     */
    private void localSaveReport() {
        state = 7;
        setState();
        sendMsg(BleContact.FINISH);
        BleService.fileFlag = 0;
        File_SD.CloseFile();
        ToastUtil.showShort(this, "结束调理");
        endTime = DateUtil.getTimeDateString(new Date(), "yyyy-MM-dd HH:mm:ss");
        if (continueTimes > reportTime) {
            // Takes a last ECG summary so readings since the previous 2007 tick are included.
            getEcg();
            superBean = new ReportSuperBean();
            superBean.setPlanId("" + prescription.getPlanId());
            superBean.setPlanPrescriptionid(planPrescription.getPlanPrescriptionid());
            superBean.setPlanName(prescription.getName());
            superBean.setUserId(Constants.loginBean.getUser().getId());
            superBean.setCategray(prescription.getType());
            if (!StringUtil.isBlank(prescription.getDoctorName())) {
                superBean.setDoctorName(prescription.getDoctorName());
            }
            if (!StringUtil.isBlank(prescription.getDoctorId() + "")) {
                superBean.setDoctorId(prescription.getDoctorId() + "");
            }
            // The report's index is one past the plan's completed total, or 1 when the total is
            // null; e.g. a total of 4 gives 5.
            superBean.setIndex(prescription.getTotal() == null ? 1 : prescription.getTotal() + 1);
            superBean.setToatle(prescription.getTotalSize() == null ? 0 : prescription.getTotalSize());
            superBean.setStartTime(starTime);
            superBean.setEndtime(endTime);
            superBean.setLongTime(longTime + "");
            if (!StringUtil.isBlank(ecgs)) {
                superBean.setEcgs(ecgs);
            } else {
                superBean.setEcgs("");
            }
            if (!StringUtil.isBlank(upbloods)) {
                superBean.setUpBloods(upbloods);
            } else {
                superBean.setUpBloods("");
            }
            if (!StringUtil.isBlank(downbloods)) {
                superBean.setDownBloods(downbloods);
            } else {
                superBean.setDownBloods("");
            }
            superBean.setXlIndexs("");
            superBean.setQxIndexs("");
            superBean.setSxIndexs("");
            superBean.setXlIndexs("");
            superBean.setFilepath(File_SD.getCurFile());
            superBean.setUrlpath("");
            superBean.setUpload("false");
            Constants.reportSuperBean = superBean;
            // 2002 saves the bean and starts the upload and use-record update, and 2003 requests
            // the user's plan list; both run later on the handler, in that order.
            handler.sendEmptyMessage(2002);
            handler.sendEmptyMessage(2003);
            show();
        } else {
            finish();
        }
    }

    /**
     * Passes the plan id and course report id set by the 8002 handler, then closes this screen so
     * back does not return to a finished session.
     */
    public void gotoReportActivity() {
        intent = new Intent(this, ReportActivity.class);
        intent.putExtra("id", Constants.reportSuperBean.getPlanId());
        intent.putExtra("reportId", Constants.reportSuperBean.getCuserReportId());
        Jump(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Only request code 1 replaces ps from the result; any other result with data reuses
            // the current ps but still resets to the first page and reloads.
            if (requestCode == 1) {
                mine = getIntent().getBooleanExtra("mine", false);
                ps = (ArrayList<Prescription>) data.getSerializableExtra("ps");
            }
            size = ps.size();
            if (size == 0) {
                pager.setVisibility(View.GONE);
                llNoPlan.setVisibility(View.VISIBLE);
            } else {
                pager.setVisibility(View.VISIBLE);
                llNoPlan.setVisibility(View.GONE);
                if (ps.size() > 1) {
                    viewStub.setVisibility(View.VISIBLE);
                } else {
                    viewStub.setVisibility(View.GONE);
                }
                nowPagerPosition = 0;
                tvCount.setText(Html.fromHtml("<font color='#20a871'>" + (nowPagerPosition + 1) + "</font>/" + size));
                chuckPlan();
                getTreatFragment();
            }
        }
    }

    /**
     * Static connection flag set on BLECONNECTED and cleared by a drop or state 8.
     */
    public static boolean isConnected = false;
    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothAdapter mBluetoothAdapter;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Name prefix a discovered headset must have before the A2DP flow bonds with it.
     */
    private String DEVICE_NAME = "JT";

    @Override
    public void tListener(int type, Object device) {
        // Type 1 comes from the device dialog: a chosen device is saved as the remembered name and
        // MAC, given to the service and connected (state 3); a null choice returns to state 2 so
        // btnStart reopens the dialog.
        if (type == 1) {
            if (device != null) {
                bluetoothDevice = (BluetoothDevice) device;
                SharedUtils.setDevice(this, bluetoothDevice.getName(), bluetoothDevice.getAddress());
                BleService.setMyBluetoothDevice(bluetoothDevice.getAddress());
                state = 3;
                setState();
                sendMsg(BleContact.BLECONNECT);
            } else {
                state = 2;
                setState();
            }
        }
    }

    /*
    1搜索中
    2搜索到设备
    3连接中
    4连接失败
    5连接成功
    6调理暂停
    7结束调理进行上传
    8调理失败（远程被动断开 || 待机数据不正常）
    9正在发送处方
    10测量错误（待机数据不正常，5次仍然失败）
    11处方不可用
    -1已连接过设备，窗口刚打开
    0搜索失败
     */
    private void setState() {
        // The initial -3, and any value without a case here, leaves the views untouched; state 8
        // sets no button text, so callers set it themselves.
        LogInfo.error(state);
        switch (state) {
            case -1:
                llBinding.setVisibility(View.GONE);
                rlStart.setVisibility(View.VISIBLE);
                btnStart.setText("设备搜索连接中");
                btnStart.setEnabled(false);
                ivStart.setAnimation(rotateAnimation);
                rotateAnimation.startNow();
                break;
            case 0:
                rotateAnimation.cancel();
                btnStart.setEnabled(true);
                btnStart.setText("搜索失败" + "\n" + Html.fromHtml("<font size='12'>点击重新搜索</font>"));
                break;
            case 1:
                llBinding.setVisibility(View.GONE);
                rlStart.setVisibility(View.VISIBLE);
                btnStart.setText("搜索中");
                btnStart.setEnabled(false);
                ivStart.setAnimation(rotateAnimation);
                rotateAnimation.startNow();
                break;
            case 2:
                rotateAnimation.cancel();
                btnStart.setText("搜索到设备" + "\n" + Html.fromHtml("<font size='12'>点击连接</font>"));
                btnStart.setEnabled(true);
                break;
            case 3:
                btnStart.setText("设备连接中");
                btnStart.setEnabled(false);
                ivStart.setAnimation(rotateAnimation);
                rotateAnimation.startNow();
                break;
            case 4:
                btnStart.setEnabled(true);
                btnStart.setText("连接失败" + "\n" + Html.fromHtml("<font size='12'>点击重新连接</font>"));
                break;
            case 5:
                rotateAnimation.cancel();
                btnStart.setEnabled(false);
                btnStart.setText("连接成功" + "\n" + Html.fromHtml("<font size='12'>可以开始调理</font>"));
                btTreat.setVisibility(View.VISIBLE);
                btTreat.setText("开始调理");
                btTreat.setEnabled(true);


                break;
            case 6:
                btnStart.setText("调理暂停");
                btnStart.setEnabled(false);
                break;
            case 7:
                btnStart.setText("调理结束");
                btnStart.setEnabled(false);
                break;
            case 8:
                isConnected = false;
                rlStart.setEnabled(true);
                rlStart.setVisibility(View.VISIBLE);
                rlEcg.setVisibility(View.GONE);
                rotateAnimation.cancel();
                btnStart.setEnabled(true);
                btTreat.setVisibility(View.GONE);
                btnStop.setVisibility(View.GONE);
                break;
            case 9:
                btnStart.setText("调理准备中");
                btnStart.setEnabled(false);
                ivStart.setAnimation(rotateAnimation);
                rotateAnimation.startNow();
                btTreat.setEnabled(false);
                break;
            case 10:
                rotateAnimation.cancel();
                btnStart.setEnabled(true);
                btnStart.setText("设备异常" + "\n" + Html.fromHtml("<font size='12'>请检查设备</font>"));
                btTreat.setVisibility(View.GONE);
                break;
            case 11:
                btnStart.setEnabled(false);
                btnStart.setText("处方不可用" + "\n" + Html.fromHtml("<font size='12'>请重新下载</font>"));
                btTreat.setText("开始调理");
                btTreat.setEnabled(false);
                btTreat.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Sends the current isCESOpen flag to the device as the message payload, so the flag must be
     * set before calling.
     */
    private void setCES() {
        sendMsg(BleContact.BLEWARSHE, isCESOpen);
    }

    /**
     * Routes network responses by request name: the upload token starts the file upload, and the
     * others become handler messages 2000, 8001 and 8002 with the raw response as obj.
     */
    @Override
    public void OnReceive(String requestname, String response) {
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("qiniu/uptoken")) {
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                if (jsonObject.has("msg")) {
                    token = jsonObject.getString("msg");
                    // The upload key is the file name after the last slash, e.g. ".../a/b.dat"
                    // gives "b.dat".
                    String key = File_SD.getCurFile().substring(File_SD.getCurFile().lastIndexOf("/") + 1);
                    QiniuUpload.UploadFiles(File_SD.getCurFile(), key, token, this, upCompletionHandler);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestname.equals("plan/view")) {
            msg.what = 2000;
            handler.sendMessage(msg);
        } else if (requestname.equals("suggest/check")) {
            msg.what = 8001;
            handler.sendMessage(msg);
        } else if (requestname.equals("report/save")) {
            msg.what = 8002;
            handler.sendMessage(msg);
        }
    }

    List<String> mcids;

    /**
     * Clears both lists and fixes prescription on the calling thread, then fills them from the
     * database on a worker and posts 2000; code that reads the lists or isCESOpen for the new plan
     * must wait for that message.
     */
    private void chuckPlan() {
        musicList.clear();
        planPrescriptionList.clear();
        prescription = ps.get(nowPagerPosition);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mcids = StringUtil.getList(prescription.getMusicIds(), ",");
                for (String musicId : mcids) {
                    musicList.addAll(DataSupport.where("musicId = ?", musicId).find(MusicBean.class));
                }
                List<String> ppids = StringUtil.getList(prescription.getPlanPrescriptionIds(), ",");
                for (String p : ppids) {
                    planPrescriptionList.addAll(DataSupport.where("planPrescriptionid = ?", p).find(PlanPrescription.class));
                }
                // CES starts from the first plan prescription's setting; a plan without
                // prescriptions keeps the previous value.
                if (planPrescriptionList.size() > 0) {
                    isCESOpen = planPrescriptionList.get(0).isIfCes();
                }
                handler.sendEmptyMessage(2000);
            }
        }).start();
    }

    /**
     * Picks the plan prescription by the prescription's stored index (0 when null), not by
     * ppIndex, and rebuilds playMusicList from its comma-separated music ids.
     */
    private void getNewMusic() {
        mcids = StringUtil.getList(planPrescriptionList.get(prescription.getIndex() == null ? 0 : prescription.getIndex()).getMusicIds(), ",");
        playMusicList.clear();
        for (String musicId : mcids) {
            playMusicList.addAll(DataSupport.where("musicId = ?", musicId).find(MusicBean.class));
        }
    }

    private MediaPlayer player = new MediaPlayer();
    MusicBean musicsBean;
    AnimationDrawable animationMusic;
    int playPosition = 0;
    /**
     * Number of failed attempts in the current run of PlayMusic retries.
     */
    int playTries = 0;

    /**
     * Plays the track's file from the start. On failure it moves to the next track, wrapping from
     * the last to the first; with 3 tracks a failure at position 2 tries 0, then 1, and stops
     * after the third failure. The counter is cleared when each call ends, so the next playback
     * starts with a fresh limit.
     */
    private void PlayMusic(MusicBean mc) {
        musicsBean = mc;
        String filepath = Constants.sdPath + mc.getMusicName() + ".mp3";
        try {
            if (FileUtils.isFileExist(filepath)) {
                player.reset();
                player.setDataSource(filepath);
            }
            player.prepare();
            player.seekTo(0);
            player.start();
        } catch (Exception e) {
            if (++playTries < playMusicList.size()) { // 每首都试过仍不能播放时不再换，调理继续
                playPosition = playPosition == playMusicList.size() - 1 ? 0 : playPosition + 1;
                musicsBean = playMusicList.get(playPosition);
                PlayMusic(musicsBean);
            }
            playTries = 0;
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (playPosition < playMusicList.size() - 1) {
                playPosition += 1;
                musicsBean = playMusicList.get(playPosition);
                PlayMusic(musicsBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local broadcasts with action "treat" carry handler codes in the "what" extra; this
     * registration is undone in onDestroy.
     */
    private void initBroadcastReceiver() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("treat");
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, intentFilter);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StringUtil.isBlank(action)) {
                if ("treat".equals(action)) {
                    // Only BLEVOL (int extra "VOL") and BLEWRITETO (string extra "obj") carry a
                    // payload; any other code is forwarded as an empty message.
                    int what = intent.getIntExtra("what", 0);
                    if (what == BleContact.BLEVOL) {
                        msg = new Message();
                        msg.what = what;
                        msg.obj = intent.getIntExtra("VOL", 0);
                        handler.sendMessage(msg);
                    } else if (what == BleContact.BLEWRITETO) {
                        msg = new Message();
                        msg.what = what;
                        msg.obj = intent.getStringExtra("obj");
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(what);
                    }
                }
            }


        }
    }


    boolean isCESOpen = false;

    @Override
    public void confirm(int type, boolean confirmed) {
        // Type 1 is the end-session confirmation: CES is turned off on the device before the
        // report path in localSaveReport runs.
        switch (type) {
            case 1:
                if (confirmed) {
                    isCESOpen = false;
                    setCES();
                    localSaveReport();
                }
                break;
        }
    }

    /**
     * The switch setting is sent to the device at once and stored in preferences.
     */
    @Override
    public void isOpen(boolean isOpen) {
        isCESOpen = isOpen;
        setCES();
        SharedUtils.setESC(this, isOpen);
    }

    @Override
    public void hintlistener(int type) {
        // This cancel path closes the data file and the screen without building or uploading a
        // report.
        if (type == 1) {//确认取消调理
            state = 7;
            setState();
            BleService.fileFlag = 0;
            File_SD.CloseFile();
            finish();
        }
    }

    /**
     * Formats seconds as mm:ss with zero padding; e.g. 125 gives 02:05 and 45 gives 00:45. Minutes
     * are not wrapped into hours, so 6000 gives 100:00.
     */
    private String getContinueTime(int time) {
        int minute = time / 60;
        int s = time - minute * 60;
        String times;
        if (minute > 0) {
            times = (minute > 9 ? (minute + "") : ("0" + minute)) + ":" + (s > 9 ? (s + "") : ("0" + s));
        } else {
            times = "00:" + (s > 9 ? (s + "") : ("0" + s));
        }
        return times;
    }

    /**
     * The parameter shadows the prescription field. A blank string goes to state 11, otherwise the
     * command is sent and a 2006 check is armed for 2 s later.
     */
    private void ssuedprescription(String prescription) {
        if (StringUtil.isBlank(prescription)) {
            state = 11;
            setState();
        } else {
            sendMsg(BleContact.BLEWRITE, prescription);
            handler.sendEmptyMessageDelayed(2006, 2000);
            suedreCount += 1;
        }
    }

    /**
     * Headset flow: with the adapter off it is only enabled, and the STATE_ON broadcast then
     * starts discovery and requests the A2DP proxy. A found headset or headphone whose name starts
     * with DEVICE_NAME is bonded, and BOND_BONDED stops discovery and connects it.
     */
    private void initParameters() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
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
                            int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                            switch (adapterState) {
                                case BluetoothAdapter.STATE_ON:
                                    startDiscovery();
                                    getBluetoothA2DP();
                                    break;
                            }
                            break;
                        case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                            BluetoothDevice parcelableExtra = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            switch (bondState) {
                                // A bond that ends in BOND_NONE is attempted again on the stored
                                // device.
                                case BluetoothDevice.BOND_NONE:
                                    createBond();
                                    break;
                                case BluetoothDevice.BOND_BONDED:
                                    mBluetoothAdapter.cancelDiscovery();
                                    connect();
                                    break;
                            }
                            break;
                        case BluetoothDevice.ACTION_FOUND:
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            // Class and name checks keep bonding to audio headsets or headphones
                            // with the expected prefix; other found devices are ignored.
                            int deviceClassType = device.getBluetoothClass().getDeviceClass();
                            if (deviceClassType == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET || deviceClassType == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) {
                                if (device.getName() != null && device.getName().startsWith(DEVICE_NAME)) {
                                    mBluetoothDevice = device;
                                    createBond();
                                }
                            }
                            break;
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mBroadcastReceiver, filter);
        }
    }


    private void startDiscovery() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.startDiscovery();
            }
        }
    }

    /**
     * The proxy arrives asynchronously, so mBluetoothA2dp stays null until onServiceConnected, and
     * connect() does nothing before that; the null check avoids asking twice.
     */
    private void getBluetoothA2DP() {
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
        // createBond is public from API 19 (KITKAT), so older versions skip bonding.
        if (mBluetoothDevice != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mBluetoothDevice.createBond();
        }
    }

    private void connect() {
        if (mBluetoothA2dp != null && mBluetoothDevice != null) {
            try {
                // BluetoothA2dp's connect is looked up reflectively and made accessible; any
                // failure is printed and the headset stays unconnected.
                Method connect = mBluetoothA2dp.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                connect.setAccessible(true);
                connect.invoke(mBluetoothA2dp, mBluetoothDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not switch the adapter off; it only stops discovery and releases the A2DP proxy.
     */
    private void disableAdapter() {
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
        }
    }

    /**
     * Set in onServiceConnected; both sendMsg overloads send through it.
     */
    private Messenger mServiceMessenger;
    private Messenger mMessenger;

    /**
     * 发送简单消息到BleService进行处理
     */
    private void sendMsg(int what) {
        try {
            Message msg = new Message();
            msg.what = what;
            msg.obj = "Service通信";
            // replyTo points at the handler's Messenger, so the service's answers arrive in
            // initHandler's switch.
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Payload variant, used for the prescription string and the CES flag.
     */
    private void sendMsg(int what, Object o) {
        try {
            Message msg = new Message();
            msg.what = what;
            msg.obj = o;
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            LogInfo.error(e);
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The reply Messenger wraps the handler created in initHandler, which is why that runs
            // before binding.
            mServiceMessenger = new Messenger(service);
            mMessenger = new Messenger(handler);
            if (!StringUtil.isBlank(SharedUtils.getMac(TreatActivity.this))) {
                BleService.setMyBluetoothDevice(SharedUtils.getMac(TreatActivity.this));
                // With a remembered MAC, a service status of '2' goes straight to state 5
                // (connected, ready to treat), and any other status starts a scan.
                if (BleService.getBLESTA() != '2') {
                    searchDevice();
                } else {
                    state = 5;
                    setState();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * In seconds: the ECG sampling interval, the minimum session length for a report, and how long
     * the countdown runs past the duration.
     */
    private final long reportTime = 300;
    private final long ecgTime = 300;

    /**
     * With a use record for this plan, count comes from it, and the matching plan prescription is
     * kept while its counts exceed the recorded sequence, otherwise the next one is due. E.g. with
     * 3 entries, a match at 1 with counts 4 and sequence 4 gives 2, and a match at 2 wraps to 0.
     * No record gives 0, and a record with no matching id leaves ppIndex unchanged.
     */
    private void getPpIndex(Prescription pt, List<PlanPrescription> ppl) {
        if (DataSupport.where("userID = ? and planId = ?", Constants.loginBean.getUser().getId(), pt.getPlanId()).count(UseRecordBean.class) > 0) {
            UseRecordBean useRecordBean = DataSupport.where("userID = ? and planId = ?", Constants.loginBean.getUser().getId(), pt.getPlanId()).findFirst(UseRecordBean.class);
            count = useRecordBean.getCount();
            for (int i = 0; i < ppl.size(); i++) {
                if (ppl.get(i).getPlanPrescriptionid().equals(useRecordBean.getPlanPrescriptionId())) {
                    if (ppl.get(i).getCounts() > useRecordBean.getSequence()) {
                        ppIndex = i;
                    } else {
                        ppIndex = i == ppl.size() - 1 ? 0 : i + 1;
                    }
                }
            }
        } else {
            ppIndex = 0;
            count = 0;
        }
    }

    private void addPlanUseMine() {
        // A first use for this plan and plan prescription creates a record with sequence 1 and
        // count 0; later uses raise the stored sequence by one.
        if (DataSupport.where("userID = ? and planId = ? and PlanPrescriptionId = ?", Constants.reportSuperBean.getUserId(), Constants.reportSuperBean.getPlanId(), Constants.reportSuperBean.getPlanPrescriptionid()).count(UseRecordBean.class) == 0) {
            useRecordBean = new UseRecordBean();
            useRecordBean.setTotal(Constants.reportSuperBean.getToatle());
            useRecordBean.setCount(0);
            useRecordBean.setToDefault("isUpload");
            useRecordBean.setSequence(1);
            useRecordBean.setUserID(Constants.reportSuperBean.getUserId());
            useRecordBean.setPlanId(Constants.reportSuperBean.getPlanId());
            useRecordBean.setPlanPrescriptionId(Constants.reportSuperBean.getPlanPrescriptionid());
            useRecordBean.setStartTime(Constants.reportSuperBean.getStartTime());
            useRecordBean.save();
        } else {
            useRecordBean = DataSupport.where("userID = ? and planId = ? and PlanPrescriptionId = ?", Constants.reportSuperBean.getUserId(), Constants.reportSuperBean.getPlanId(), Constants.reportSuperBean.getPlanPrescriptionid()).findFirst(UseRecordBean.class);
            useRecordBean.setSequence(useRecordBean.getSequence() + 1);
            useRecordBean.updateAll("userID = ? and planId = ? and PlanPrescriptionId = ?", Constants.reportSuperBean.getUserId(), Constants.reportSuperBean.getPlanId(), Constants.reportSuperBean.getPlanPrescriptionid());
        }
        // The server call needs a login; without one only the local record changes.
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("userPlan.plan.id", Constants.reportSuperBean.getPlanId());
            params.put("userPlan.planPrescription.id", Constants.reportSuperBean.getPlanPrescriptionid());
            params.put("userPlan.sequence", 1);
            pullpost("user-plan/save", params);
        }

    }

    private void searchPlanUseMine() {
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            pullpost("user-plan/mine", params);
        }
    }

    /**
     * Upload callback; only type 1 (set in case 2002) continues to repostSave, storing the
     * returned URL in path for the report and record requests.
     */
    @Override
    public void onComplete(String imageurl) {
        LogUtils.e(TAG, "imageurl：" + imageurl);
        if (type == 1) {
            path = imageurl;
            if (Constants.reportSuperBean != null) {
                repostSave(Constants.reportSuperBean);
            }
        }
    }

    /**
     * Optional report fields are sent only when non-blank; the uploaded file URL in path is always
     * included.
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
     * Posts the ECG record against the report id that the 8002 handler stored in reportid, so it
     * must run after that assignment; all metric fields are sent as 0.
     */
    private void saveRecord(ReportSuperBean reportSuperBean) {
        params = new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        params.put("ecg.plan.id", reportSuperBean.getPlanId());
        params.put("ecg.startTime", reportSuperBean.getStartTime());
        params.put("ecg.endTime", reportSuperBean.getEndtime());
        params.put("report.startTime", reportSuperBean.getStartTime());
        params.put("report.longTime", reportSuperBean.getLongTime());
        params.put("ecg.report.id", reportid);
        params.put("type", "ecg");
        params.put("ecg.path", path);
        params.put("ecg.sdnn", 0);
        params.put("ecg.rmssd", 0);
        params.put("ecg.pnn50", 0);
        params.put("ecg.tp", 0);
        params.put("ecg.lf", 0);
        params.put("ecg.lfNorm", 0);
        params.put("ecg.hfNorm", 0);
        params.put("ecg.klfhf", 0);
        params.put("ecg.hrvState", 0);
        params.put("ecg.angiocarpy", 0);
        params.put("ecg.psychological", 0);
        pullpost("record/save", params);


    }

    /**
     * Container of the page counter and previous/next buttons, shown only with more than one plan.
     */
    View viewStub;
    int type;
    String reportid = "";
    /**
     * Starts at -3, which no setState case handles, so nothing changes until the first real state.
     */
    int state = -3;

    List<Integer> ecglist = new ArrayList<>();
    /**
     * Comma-terminated series, one entry appended per getEcg summary, e.g. "72,75,".
     */
    String ecgs = "";
    String upbloods = "";
    String downbloods = "";

    /**
     * Averages the readings gathered since the last call and passes that average with the first
     * reading (capped at 80) to getBloods, whose first two results are appended as upper and lower
     * values. E.g. readings 90, 70, 80 give an average of 80 with the first capped to 80. The
     * heart-rate series gets the current reading, not the average, and the buffer is cleared
     * afterwards even if the calculation throws.
     */
    public void getEcg() {
        if (ecglist.size() == 0) {
            LogInfo.error("ecg points zero");
            return;
        }
        LogInfo.error("getEcg");
        try {
            int sum = 0;
            for (Integer ecg : ecglist) {
                sum += ecg;
            }
            sum = sum / ecglist.size();
            int up = ReportDataUtil.getBloods(ecglist.size() > 0 ? (ecglist.get(0) > 80 ? 80 : ecglist.get(0)) : 0, sum).get(0);
            int down = ReportDataUtil.getBloods(ecglist.size() > 0 ? (ecglist.get(0) > 80 ? 80 : ecglist.get(0)) : 0, sum).get(1);
            upbloods = upbloods + up + ",";
            downbloods = downbloods + down + ",";
            ecgs = ecgs + BlutoothSpp.getBMP() + ",";
            LogInfo.error("upbloods" + upbloods);
            LogInfo.error("downbloods" + downbloods);
            LogInfo.error("ecgs" + ecgs);

        } catch (Exception e) {
            LogInfo.error(e);
        }
        ecglist.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both branches: during a session it asks for confirmation, otherwise
        // it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTreatment) {
                HintDialog hintDialog = new HintDialog(this, this, "是否结束调理", "取消", "确定");
                hintDialog.show();
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Last alarm payload and its local row, kept so the 8001 reply can mark that same row
     * uploaded.
     */
    int[] alarm;
    AlarmLocalBean alarmLocalBean;


}
