/*
 * Runs the physiotherapy tab: the message icon and both buttons check for a login first, the major
 * button opens the treatment screen with the user's stored temporary prescriptions, and each
 * resume pushes locally saved reports and alarm records still flagged "false" for upload to the
 * server. Every network reply arrives in Receive, which tags it with a message code by request
 * name and posts it to one Handler, so parsing and both upload chains run on the handler's thread.
 * Reports go one at a time through index: codes 4 and 5 repeat until datalist is used up, and
 * onComplete resumes the chain after a file upload. Alarms loop the same way through alarmindex
 * with codes 6 and 7.
 */
package com.ellatec.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.bangqu.base.fragment.BaseFragment;
import com.bangqu.utils.QiniuUpload;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.activity.LoginActivity;
import com.ellatec.activity.MainActivity;
import com.ellatec.activity.MessageActivity;
import com.ellatec.activity.MinePhysiotherapyActivity;
import com.ellatec.activity.TreatActivity;
import com.ellatec.bean.InfoJobBean;
import com.ellatec.bean.InfoSymptomBean;
import com.ellatec.bean.NotificationMineBean;
import com.ellatec.bean.PublicBean;
import com.ellatec.bean.ReportSaveBean;
import com.ellatec.bean.alarm.AlarmLocalBean;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.bean.report.ReportSuperBean;
import com.ellatec.util.Constants;
import com.ellatec.util.ObjectUtils;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class PhysiotherapyFragment extends BaseFragment {

	private Button btMajor,btMine;
	private Handler handler;
	/**
	 * Reused by Receive for each reply; a fresh Message is built every time because a Message
	 * already sent cannot be sent again.
	 */
	private Message msg;
	NotificationMineBean notificationMineBean;
	ReportSuperBean reportSuperBean;
	AlarmLocalBean alarmLocalBean;
	/**
	 * Reports still waiting for upload, reloaded by chuckData; index points at the one currently
	 * in flight.
	 */
	List<ReportSuperBean> datalist=new ArrayList<ReportSuperBean>();
	/**
	 * Upload token taken from the "qiniu/uptoken" reply and passed to every file upload in the
	 * report chain.
	 */
	String token;
	int index=0;
	/**
	 * Position in alarmlist of the alarm being sent; advanced after every "alarm/save" reply,
	 * whatever its status.
	 */
	int alarmindex=0;
	List<AlarmLocalBean> alarmlist=new ArrayList<AlarmLocalBean>();
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flRight:
			// Without a login each button only shows a prompt and opens LoginActivity with
			// "needback" set.
			if (Constants.loginBean == null) {
				ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_login));
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("needback", true);
				Jump(intent);
			} else {
				Jump(MessageActivity.class);
			}
			break;
		case R.id.btMajor:
			if (Constants.loginBean == null) {
				ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_login));
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("needback", true);
				Jump(intent);
			} else {
				final BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();

				// A device with no Bluetooth adapter skips the enable step and goes straight on.
				if (bluetoothAdapter != null) {
					// 蓝牙未开启时先开启蓝牙
					if (!bluetoothAdapter.isEnabled()) {
						// Enabling runs on a background thread and the click ends here, so the
						// user must tap again once Bluetooth is on.
						new Thread(new Runnable() {

							@Override
							public void run() {
								bluetoothAdapter.enable();
							}
						}).start();
						return;
					}
				}
				
				// While a plan download is running the treatment screen is not opened; a toast is
				// shown instead.
				if(MainActivity.isDowning){
					ToastUtil.showShort(getActivity(), "正在下载方案，请稍后");
					break;
				}
				
				List<Prescription> ps = new ArrayList<Prescription>();
				try {
					// The same query runs twice, once as a null check and once to fill ps; any
					// exception leaves ps empty, and TreatActivity still opens with an empty list.
					if(DataSupport.where("type = ? and userId = ?", "临时方案", Constants.loginBean.getUser().getId()).find(Prescription.class) !=null){
						ps.addAll(DataSupport.where("type = ? and userId = ?", "临时方案", Constants.loginBean.getUser().getId()).find(Prescription.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				

				intent = new Intent(getActivity(), TreatActivity.class);
				intent.putExtra("mine", false);
				Bundle bundle = new Bundle();
				// ps is an ArrayList, so the cast to Serializable always holds.
				bundle.putSerializable("ps", (Serializable) ps);
				intent.putExtras(bundle);
				Jump(intent);
			}
			break;
		case R.id.btMine:
			if (Constants.loginBean == null) {
				ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_login));
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("needback", true);
				Jump(intent);
			} else {
				intent = new Intent(getActivity(), MinePhysiotherapyActivity.class);
				Jump(intent);
			}
			break;
		}
	}

	private void assignViews() {
		btMajor=(Button) view.findViewById(R.id.btMajor);
		btMine=(Button) view.findViewById(R.id.btMine);
	}

	@Override
	public void setContentView() {
		layout_2 = R.layout.fragment_physiotherapy;
		// The handler is created here so it exists before any request started by setDatas or
		// refresh can reply.
		initHandler();
	}

	@Override
	public void initViews() {
		assignViews();
	}

	@Override
	public void initDatas() {
		setTitle("健康云耳机");
		setRighResource(R.drawable.btn_msg_selector);
	}

	@Override
	public void setDatas() {
		// Cached job and symptom data are restored first so Constants has values before the fresh
		// requests below reply and overwrite them.
		Constants.infoJobBean = (InfoJobBean) ObjectUtils.getObject(getActivity(), "infoJobBean");
		Constants.infoSymptomBean = (InfoSymptomBean) ObjectUtils.getObject(getActivity(), "infoSymptomBean");
		getAddDoctorScreen();
		getOnlineTag();
	}

	@Override
	public void setListener() {

		btMajor.setOnClickListener(this);
		btMine.setOnClickListener(this);
	}

	@Override
	public void ResumeDatas() {
		refresh();
	}

	@Override
	public void Receive(String requestname, String response) {
		// A request name not matched below leaves what at 0, which no handler case handles, so
		// that reply is dropped.
		msg = new Message();
		msg.obj = response;
		if (requestname.equals("notification-remind/mine")) {
			msg.what = 1;
		} else if (requestname.equals("info/job")) {
			msg.what = 2;
		} else if (requestname.equals("info/symptom")) {
			msg.what = 3;
		} else if (requestname.equals("qiniu/uptoken")) {
			// The token is stored before the message is posted so that case 4 already has it when
			// the first file upload starts.
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("msg")) {
					token = jsonObject.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msg.what = 4;
		} else if (requestname.equals("report/save")) {
			msg.what = 5;
		} else if (requestname.equals("alarm/save")) {
			msg.what = 7;
		}
		handler.sendMessage(msg);

	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				InfoSymptomBean infoSymptomBean;
				InfoJobBean infoJobBean;
				switch (msg.what) {
				case 1:
					notificationMineBean = com.alibaba.fastjson.JSONObject.parseObject(msg.obj.toString(),
							NotificationMineBean.class);
					// The badge shows only for status "1" with a friend count above zero; a failed
					// or unparsable reply hides it.
					if (notificationMineBean != null && notificationMineBean.getStatus().equals("1")) {
						if (notificationMineBean.getNotificationremind().getFriendCount() > 0) {
							setMsgShow(true);
						} else {
							setMsgShow(false);
						}
					} else {
						setMsgShow(false);
					}
					break;
				case 2:
					infoJobBean = com.alibaba.fastjson.JSONObject.parseObject(msg.obj.toString(), InfoJobBean.class);
					// Only a successful reply replaces the cached job data in both Constants and
					// storage.
					if (infoJobBean != null && infoJobBean.getStatus().equals("1")) {
						Constants.infoJobBean = infoJobBean;
						ObjectUtils.saveObject(getActivity(), "infoJobBean", infoJobBean);
					}
					break;
				case 3:
					infoSymptomBean = com.alibaba.fastjson.JSONObject.parseObject(msg.obj.toString(),
							InfoSymptomBean.class);
					if (infoSymptomBean != null && infoSymptomBean.getStatus().equals("1")) {
						Constants.infoSymptomBean = infoSymptomBean;
						ObjectUtils.saveObject(getActivity(), "infoSymptomBean", infoSymptomBean);
					}
					break;
				case 4:
					// 逐条上传未上传的报告
					if(index < datalist.size())
					{
						reportSuperBean=datalist.get(index);
						// A report that already has a server URL skips the file upload and is
						// posted straight away through report/save and record/save.
						if(!StringUtil.isBlank(reportSuperBean.getUrlpath())){
							repostSave(reportSuperBean);
							saveRecord(reportSuperBean);
						} else {
							if(!StringUtil.isBlank(datalist.get(index).getFilepath()))
							{
								// The upload key is the file name after the last '/', e.g.
								// "/sdcard/ecg/a.txt" gives "a.txt"; the chain then waits in
								// onComplete for the uploaded URL.
								String key = reportSuperBean.getFilepath().substring(reportSuperBean.getFilepath()
										.lastIndexOf("/") + 1);
								QiniuUpload.UploadFiles(reportSuperBean.getFilepath(), key, token, getActivity(), upCompletionHandler);
							} else {
								// Advances past a report with neither an uploaded URL nor a file
								// path, on to the next one.
								index++;
								handler.sendEmptyMessage(4);
							}
						}
						
					}
					break;
				case 5:
					ReportSaveBean reportSaveBean=com.alibaba.fastjson.JSONObject.parseObject(msg.obj.toString(), ReportSaveBean.class);
					if(reportSaveBean != null && reportSaveBean.getStatus().equals("1")){
						reportSuperBean.setUpload("true");
						// Every row with this user and start time is marked uploaded, so chuckData
						// will not load it again on the next refresh.
						reportSuperBean.updateAll("userId = ? and startTime = ?", Constants.loginBean.getUser().getId(), reportSuperBean.getStartTime());
					}
					// index moves on even when the save failed, so a failed report is skipped for
					// this round and, still flagged "false", is tried again on the next refresh.
					index++;
					handler.sendEmptyMessage(4);
					break;
				case 6:
					// 逐条上传未上传的报警记录
					if(alarmindex < alarmlist.size()){
						// The current alarm is kept in a field because saveAlarm reads it and case
						// 7 marks it uploaded once the reply arrives.
						alarmLocalBean=alarmlist.get(alarmindex);
						saveAlarm();
					}
					break;
				case 7:
					PublicBean publicBean=com.alibaba.fastjson.JSONObject.parseObject(msg.obj.toString(), PublicBean.class);
					if(publicBean != null && publicBean.getStatus().equals("1")){
						alarmLocalBean.setUpload("true");
						// Rows are matched by the alarm's own userId and start time, not by the
						// logged-in user.
						alarmLocalBean.updateAll("userId = ? and startTime = ?",alarmLocalBean.getUserId(), alarmLocalBean.getStartTime());
						alarmindex++;
						// Both branches step to the next alarm and re-enter case 6; the chain
						// stops when alarmindex reaches alarmlist.size().
						sendEmptyMessage(6);
					}else{
						alarmindex++;
						sendEmptyMessage(6);
					}
					
					break;
				}
			}

		};
	}

	public void refresh() {
		if (Constants.loginBean != null) {
			// Work runs one second later on the calling thread's looper; any exception, including
			// a login cleared in the meantime, is only printed.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						chuckData();
						params = new RequestParams();
						params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
						params.put("query.state", 0);
						pullpost("notification-remind/mine", params);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);

		}
	}

	public void getAddDoctorScreen() {
		params = new RequestParams();
		pullpost("info/job", params);
	}

	public void getOnlineTag() {
		params = new RequestParams();
		pullpost("info/symptom", params);
	}

	private void chuckData() {
		if (Constants.loginBean != null) {
			// Lists and counters are reset on every call, so a new refresh restarts both chains
			// from the first pending row.
			datalist.clear();
			index=0;
			datalist.addAll(DataSupport.where("userId = ? and isUpload = ?", Constants.loginBean.getUser()
					.getId(), "false").find(ReportSuperBean.class));
			if(datalist.size() >0)
			{
				// The report chain does not start here; it begins only when the token reply
				// arrives as code 4.
				pullpost("qiniu/uptoken", null);
			}
			alarmlist.clear();
			alarmindex=0;
			alarmlist.addAll(DataSupport.where("userId = ? and isUpload = ?", Constants.loginBean.getUser()
					.getId(), "false").find(AlarmLocalBean.class));
			if(alarmlist.size() >0)
			{
				// Alarms need no token, so their chain starts at once.
				handler.sendEmptyMessage(6);
			}
		}
	}

	private void repostSave(ReportSuperBean reportSuperBean) {
		params = new RequestParams();
		params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
		params.put("report.plan.id", reportSuperBean.getPlanId());
		params.put("report.startTime", reportSuperBean.getStartTime());
		params.put("report.endTime", reportSuperBean.getEndtime());
		params.put("report.longTime", reportSuperBean.getLongTime());
		params.put("report.type", reportSuperBean.getCategray());
		params.put("report.planPrescription.id", reportSuperBean.getPlanPrescriptionid());
		// Optional measurement fields are sent only when not blank; plan, times, type and path are
		// always sent.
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
		params.put("report.path", reportSuperBean.getUrlpath());

		pullpost("report/save", params);
	}

	private void saveRecord(ReportSuperBean bean) {
		params = new RequestParams();
		params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
		params.put("ecg.plan.id", bean.getPlanId());
		params.put("ecg.startTime", bean.getStartTime());
		params.put("ecg.endTime", bean.getEndtime());
		params.put("report.startTime", bean.getStartTime());
		params.put("report.longTime", bean.getLongTime());
		// Sends an "ecg" record with every derived metric fixed at 0 and the report's URL as its
		// path.
		params.put("type", "ecg");
		params.put("ecg.path", bean.getUrlpath());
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
	
	private void saveAlarm(){

		params = new RequestParams();
		params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
		params.put("alarm.name", alarmLocalBean.getAlarmName());
		params.put("report.startTime", alarmLocalBean.getStartTime());
		params.put("report.longTime", alarmLocalBean.getLongTime());
		params.put("report.plan.id", alarmLocalBean.getPlanId());
		params.put("alarm.start", alarmLocalBean.getAlarmStart());
		params.put("alarm.continued", alarmLocalBean.getAlarmContinued());
		params.put("alarm.type", alarmLocalBean.getType());
		params.put("alarm.sequence", alarmLocalBean.getSequence());
		pullpost("alarm/save", params);
	}

	@Override
	public void onComplete(String imageurl) {
		reportSuperBean.setUrlpath(imageurl);
		repostSave(reportSuperBean);
		saveRecord(reportSuperBean);
	}
}
