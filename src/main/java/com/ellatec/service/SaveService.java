/*
 * IntentService that upserts lists from intent extras into the LitePal database on its worker
 * thread, handling one intent at a time. The "type" extra selects the work. "plan" stores
 * Prescription rows keyed by planId, PlanPrescription rows keyed by planPrescriptionid and
 * MusicBean rows keyed by musicId, in that order. "report" stores ReportSuperBean rows keyed by
 * userId, planId and startTime. "alarm" stores AlarmLocalBean rows keyed by the same three
 * columns, with userId taken from the logged-in user. Each bean is counted against its key, then
 * updateAll is used when matches exist and save when none do.
 */
package com.ellatec.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.bangqu.utils.LogUtils;
import com.ellatec.bean.alarm.AlarmLocalBean;
import com.ellatec.bean.prescription.MusicBean;
import com.ellatec.bean.prescription.PlanPrescription;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.bean.report.ReportSuperBean;
import com.ellatec.util.Constants;

import java.util.List;

import org.litepal.crud.DataSupport;

public class SaveService extends IntentService {

    String TAG = this.getClass().getName();

    public SaveService() {
        super("SaveService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Any exception, such as a missing type or a missing list extra read as null, is printed
        // and ends the work for this intent. Rows written before that point stay in the database.
        try {
            String type = intent.getStringExtra("type");
            LogUtils.e(TAG, "type:" + type);
            if (type.equals("plan")) {
                List<Prescription> prescriptionList = (List<Prescription>) intent.getSerializableExtra("prescriptionList");
                List<MusicBean> musicBeanList = (List<MusicBean>) intent.getSerializableExtra("musicBeanList");
                List<PlanPrescription> planPrescriptionList = (List<PlanPrescription>) intent.getSerializableExtra("planPrescriptionList");
                if (prescriptionList.size() > 0) {
                    for (Prescription prescription : prescriptionList) {
                        // updateAll writes the bean into every row with this planId, so duplicate
                        // planId rows are all overwritten together.
                        if (DataSupport.where("planId = ?", prescription.getPlanId()).count(Prescription.class) > 0) {
                            prescription.updateAll("planId = ?", prescription.getPlanId());
                        } else {
                            prescription.save();
                        }
                    }
                }
                if (planPrescriptionList.size() > 0) {
                    for (PlanPrescription planPrescription : planPrescriptionList) {
                        if (DataSupport.where("planPrescriptionid = ?", planPrescription.getPlanPrescriptionid()).count(PlanPrescription.class) > 0) {
                            planPrescription.updateAll("planPrescriptionid = ?", planPrescription.getPlanPrescriptionid());
                        } else {
                            planPrescription.save();
                        }
                    }
                }
                if (musicBeanList.size() > 0) {
                    for (MusicBean musicBean : musicBeanList) {
                        // The int musicId is turned into a string because where arguments are
                        // strings. For example, 42 becomes "42".
                        if (DataSupport.where("musicId = ?", musicBean.getMusicId() + "").count(MusicBean.class) > 0) {
                            musicBean.updateAll("musicId = ?", musicBean.getMusicId() + "");
                        } else {
                            musicBean.save();
                        }
                    }
                }
            } else if (type.equals("report")) {
                List<ReportSuperBean> reportSuperBeanList = (List<ReportSuperBean>) intent.getSerializableExtra("reportlist");
                if (reportSuperBeanList.size() > 0) {
                    for (ReportSuperBean reportSuperBean : reportSuperBeanList) {
                        // The test is reversed compared with the plan branch (count == 0 saves),
                        // but the upsert outcome is the same.
                        if (DataSupport.where("userId = ? and planId = ? and startTime = ?", reportSuperBean.getUserId(), reportSuperBean.getPlanId(), reportSuperBean.getStartTime()).count(ReportSuperBean.class) == 0) {
                            reportSuperBean.save();
                        } else {
                            reportSuperBean.updateAll("userId = ? and planId = ? and startTime = ?", reportSuperBean.getUserId(), reportSuperBean.getPlanId(), reportSuperBean.getStartTime());
                        }
                    }
                }
            } else if (type.equals("alarm")) {
                List<AlarmLocalBean> alarmLocalBeanList = (List<AlarmLocalBean>) intent.getSerializableExtra("alarmBeenList");
                if (alarmLocalBeanList.size() > 0) {
                    for (AlarmLocalBean alarmLocalBean : alarmLocalBeanList) {
                        // The userId in the key comes from Constants.loginBean, not from the bean
                        // itself. With no logged-in user this throws, the catch prints it, and no
                        // alarms are saved.
                        if (DataSupport.where("userId = ? and planId = ? and startTime = ?",
                                Constants.loginBean.getUser().getId(), alarmLocalBean.getPlanId() + "", alarmLocalBean.getStartTime())
                                .count(AlarmLocalBean.class) == 0) {
                            alarmLocalBean.save();
                        } else {
                            alarmLocalBean.updateAll("userId = ? and planId = ? and startTime = ?",
                                    Constants.loginBean.getUser().getId(), alarmLocalBean.getPlanId() + "", alarmLocalBean.getStartTime());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
