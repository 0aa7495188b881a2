// Stand-in for the bangqu library's StringUtil.
package com.bangqu.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isMobile(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /** The parts of s between sep, in a list that can be changed; empty for a blank s. */
    public static List<String> getList(String s, String sep) {
        List<String> list = new ArrayList<>();
        if (!isBlank(s)) list.addAll(Arrays.asList(s.split(Pattern.quote(sep))));
        return list;
    }

    public static String getPhotoFileName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
