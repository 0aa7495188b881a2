/*
 * Carries a status, a message and a nested WeixinBean, and makes them Parcelable by writing and
 * reading the three values in the same fixed order.
 */
package com.ellatec.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WxPayInfo implements Parcelable {
    public String status;
    public String msg;
    public WeixinBean weixin;

    @Override
    public int describeContents() {
        // 0 says the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.msg);
        // The flags are passed on, so the nested WeixinBean is written with the same write flags.
        dest.writeParcelable(this.weixin, flags);
    }

    public WxPayInfo() {
    }

    /**
     * Must read status, msg and weixin in exactly the order writeToParcel wrote them, or values
     * land in the wrong fields.
     */
    protected WxPayInfo(Parcel in) {
        this.status = in.readString();
        this.msg = in.readString();
        // WeixinBean's class loader is needed to find its class while unparceling.
        this.weixin = in.readParcelable(WeixinBean.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<WxPayInfo> CREATOR = new Parcelable.Creator<WxPayInfo>() {
        @Override
        public WxPayInfo createFromParcel(Parcel source) {
            return new WxPayInfo(source);
        }

        @Override
        public WxPayInfo[] newArray(int size) {
            return new WxPayInfo[size];
        }
    };
}
