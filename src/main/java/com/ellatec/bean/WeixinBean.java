/*
 * Holds the fields of a WeChat pay request as seven public strings and moves them between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must read and write those
 * strings in the same order. CREATOR lets the platform rebuild instances from a Parcel.
 */
package com.ellatec.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** WeChat pay order carried by WxPayInfo. */
public class WeixinBean implements Parcelable {
    /**
     * Public and unchecked; any of them may be null, and null strings round-trip through the
     * Parcel as null.
     */
    public String appid, partnerid, prepayid, noncestr, timestamp, packageValue, sign;

    public WeixinBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a new field must go at the same position
     * in both.
     */
    protected WeixinBean(Parcel in) {
        appid = in.readString();
        partnerid = in.readString();
        prepayid = in.readString();
        noncestr = in.readString();
        timestamp = in.readString();
        packageValue = in.readString();
        sign = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appid);
        dest.writeString(partnerid);
        dest.writeString(prepayid);
        dest.writeString(noncestr);
        dest.writeString(timestamp);
        dest.writeString(packageValue);
        dest.writeString(sign);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this static field under this exact name to unparcel the bean.
     */
    public static final Creator<WeixinBean> CREATOR = new Creator<WeixinBean>() {
        @Override
        public WeixinBean createFromParcel(Parcel source) {
            return new WeixinBean(source);
        }

        @Override
        public WeixinBean[] newArray(int size) {
            return new WeixinBean[size];
        }
    };
}
