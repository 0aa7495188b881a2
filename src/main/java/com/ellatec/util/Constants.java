package com.ellatec.util;

import android.os.Environment;

import com.ellatec.bean.InfoJobBean;
import com.ellatec.bean.InfoSymptomBean;
import com.ellatec.bean.LoginBean;
import com.ellatec.bean.LoginForWechatBean;
import com.ellatec.bean.report.ReportSuperBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {
    public static LoginBean loginBean;
    public static String Clientid;
    public static InfoJobBean infoJobBean;
    public static InfoSymptomBean infoSymptomBean;
    /** Filled by WXEntryActivity after a WeChat sign-in, cleared once used. */
    public static LoginForWechatBean loginForWechatBean;
    public static String planId;
    public static ReportSuperBean reportSuperBean;
    /** Music folder: DownloadService saves each music file here as its name + ".mp3". */
    public static String sdPath = Environment.getExternalStorageDirectory() + "/yunerji/";

    /** Minutes between two "yyyy-MM-dd HH:mm:ss" times. */
    public static long getLastTime(String start, String end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return (format.parse(end).getTime() - format.parse(start).getTime()) / 60000;
    }
}
