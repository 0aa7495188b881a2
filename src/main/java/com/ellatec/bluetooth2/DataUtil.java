package com.ellatec.bluetooth2;

import java.util.Calendar;

/**
 * Time stamps for the headset protocol.
 */
public class DataUtil {
    /** The current time as six bytes: yy MM dd HH mm ss. */
    public static byte[] getTimeFormat() {
        Calendar c = Calendar.getInstance();
        return new byte[]{(byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }
}
