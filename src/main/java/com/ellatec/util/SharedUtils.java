/*
 * Wraps one private SharedPreferences file holding login credentials, the bound device, two flags
 * and the last location. Every write uses apply, so it is saved in the background while later
 * reads in the process see it at once; every string getter returns an empty string, not null, for
 * a missing key.
 */
package com.ellatec.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {
    private static final String NAME = "ellatec";

    /**
     * getSharedPreferences returns the same instance for a name within a process, so calling it
     * per access is cheap and all methods share one state.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void setUserNamePwd(Context context, String userName, String pwd) {
        sp(context).edit().putString("userName", userName).putString("userPwd", pwd).apply();
    }

    public static String getUserName(Context context) {
        return getString(context, "userName");
    }

    public static String getUserPwd(Context context) {
        return getString(context, "userPwd");
    }

    public static void setLoginInfo(Context context, String loginInfo) {
        setString(context, "loginInfo", loginInfo);
    }

    /** Ends the session: the saved login, user name and password are forgotten. */
    public static void clearInfo(Context context) {
        // The three removals apply together in one edit; the private file loginBean and the
        // in-memory Constants.loginBean are also dropped, so no cached login remains.
        sp(context).edit().remove("loginInfo").remove("userName").remove("userPwd").apply();
        context.deleteFile("loginBean");
        Constants.loginBean = null;
    }

    public static void setDevice(Context context, String name, String mac) {
        sp(context).edit().putString("device", name).putString("mac", mac).apply();
    }

    public static String getDevice(Context context) {
        return getString(context, "device");
    }

    public static String getMac(Context context) {
        return getString(context, "mac");
    }

    /** Forgets the bound device. */
    public static void clear(Context context) {
        // Removes only the device keys; credentials and other settings stay.
        sp(context).edit().remove("device").remove("mac").apply();
    }

    public static void setESC(Context context, boolean open) {
        sp(context).edit().putBoolean("esc", open).apply();
    }

    public static void setPermanent(Context context, boolean shown) {
        sp(context).edit().putBoolean("permanent", shown).apply();
    }

    public static void setCityLngLat(Context context, String city, String district, String lng, String lat) {
        sp(context).edit().putString("city", city).putString("district", district)
                .putString("lng", lng).putString("lat", lat).apply();
    }

    public static String getLat(Context context) {
        return getString(context, "lat");
    }

    public static String getLng(Context context) {
        return getString(context, "lng");
    }
}
