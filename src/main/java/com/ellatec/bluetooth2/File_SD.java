package com.ellatec.bluetooth2;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The session recording under external storage: one file per treatment, holding the ECG, motion
 * and RR records in the order they arrive.
 */
public class File_SD {
    /** ECG samples written to the current file (13 per ECG record). */
    public static long ECGLength;
    private static File dir;
    private static String curFile;
    private static FileOutputStream out;

    public static void createDirOnSDCard(String name) {
        dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
    }

    public static synchronized void createFileOnSDCard() {
        CloseFile();
        if (dir == null) {
            createDirOnSDCard("JTYS");
        }
        File f = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".dat");
        curFile = f.getPath();
        try {
            out = new FileOutputStream(f);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Path of the current recording, "" before the first one. */
    public static String getCurFile() {
        return curFile == null ? "" : curFile;
    }

    public static synchronized void CloseFile() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
    }

    private static synchronized void write(byte[] buf, int len) {
        if (out != null) {
            try {
                out.write(buf, 0, len);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** An ECG record: 9 header bytes, lead, 13 int16 samples, sequence, tail. */
    public static void WriteECG(byte[] buf, int len) {
        write(buf, len);
        ECGLength += (len - 12) / 2;
    }

    /** A motion record (27 bytes, the last one the wear state). */
    public static void WriteYD(byte[] buf, int len) {
        write(buf, len);
    }

    /** RR intervals as a record AA 09 count, count big-endian int16 values, BB. */
    public static void WriteRR(int[] buf, int count) {
        byte[] b = new byte[count * 2 + 4];
        b[0] = (byte) 0xAA;
        b[1] = 0x09;
        b[2] = (byte) count;
        for (int i = 0; i < count; i++) {
            b[3 + i * 2] = (byte) (buf[i] >> 8);
            b[4 + i * 2] = (byte) buf[i];
        }
        b[b.length - 1] = (byte) 0xBB;
        write(b, b.length);
    }
}
