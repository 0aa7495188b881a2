/*
 * Loads the native library "ys" in a static initializer, so it is present before any declared
 * native method runs; every one of them is implemented in that library.
 */
package com.example.yhk.ndk;

public class load {

    static {
        System.loadLibrary("ys");
    }

    public native int IAPPBMP();

    public native int  IAPPComplete();

    public native int[]  IAPPGetBPM();

    public native int  Initialize(int speed);

    public native int[] Filter( int[] in, int N);

    public native int Processing(int[] buffer, int len, int gain, int speed);

    public native double IAPPHrvSdnn(int[] rriData, int id, int n);

    public native double[] HrvTime(int[] pDrri, int n);

    public native double[] HrvFrequence(int[] pDrri, int n);
}
