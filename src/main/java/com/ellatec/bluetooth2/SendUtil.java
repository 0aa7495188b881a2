/*
 * Builds the fixed byte frames sent to the measuring device and converts between hex text and byte
 * arrays. Each frame builder returns a new array, so a caller may change one result without
 * affecting later calls; every frame begins with 0xAA. stringToByte relies on getbyte to turn each
 * character into a four-bit value, and bytesToHexString goes the other way.
 */
package com.ellatec.bluetooth2;

import com.bangqu.utils.LogUtils;

import java.util.Arrays;

public class SendUtil {


    /**
     * 发送 0xAA+0xFD+0x00+0xDF+0xDF+0x00命令，要求仪表发送Flash里的存储数据
     * 0xAA+0xFD+0x01+0xDF+0xDF+0x00命令，要求仪表发送当前一分钟的数据
     * 0xAA+0xFD+0x03+0xDF+0xDF+0x00命令，要求仪表传送测量结果（用于医用版）
     */
    public static final byte[] sendByte(int type){
        byte[] sms = new byte[6];
        sms[0] = (byte) 0xAA;
        sms[1] = (byte)0xFD;
        // Only 0 and 1 are matched exactly; any other type, not just 3, produces the 0x03 request.
        if(type==0){
            sms[2] = (byte)0x00;
        }else if(type==1){
            sms[2] = (byte)0x01;
        }else{
            sms[2] = (byte)0x03;
        }
        sms[3] = (byte)0xDF;
        sms[4] = (byte)0xDF;

        sms[5] = (byte)0x00;

        return sms;
        }







    public static final byte[] sendHeartBeat(){
        byte[] sms = new byte[4];
        sms[0] = (byte) 0xAA;
        sms[1] = (byte)0x00;
        sms[2] = (byte)0x00;
        sms[3] = (byte)0xBB;

        return sms;
    }


    /**
     * Reads the string two characters at a time, high nibble first: "1f" gives 0x1 shifted to 0x10
     * plus 0xF, which is 0x1F. The input is expected to be an even number of hex digits; any other
     * character counts as 0.
     */
    public static byte[] stringToByte(String st){

        byte[] b= st.getBytes();
        byte[] ok = new byte[st.length()/2];

        for (int i = 0,j = 0; i < st.length(); i++,j++) {
            // i is advanced here and again by the loop header, so each pass consumes two
            // characters while j moves by one.
            ok[j] = getbyte(b[i++]);
            ok[j] <<= 4;
            ok[j] += getbyte(b[i]);
        }
        LogUtils.e("stringToByte",Arrays.toString(ok));
        return ok;
    }


    public static byte[] getElectricBytes(){
        byte[] data=new byte[4];
        data[0]= (byte) 0xAA;
         data[1]= (byte) 0xE3;
        data[2]= (byte) 0x00;
         data[3]=(byte) 0xBB;
        return data;
    }




    /**
     * Maps one ASCII character code to its hex digit value: '0' to '9' (48 to 57) become 0 to 9,
     * and both 'a' to 'f' and 'A' to 'F' become 10 to 15; any other code falls through to 0.
     */
    public static byte getbyte(byte msg){
        byte b = 0x0;
        switch (msg) {
            case 48: {
                b=0x0;
                break;
            }
            case 49: {
                b=0x1;
                break;
            }
            case 50: {
                b=0x2;
                break;
            }
            case 51: {
                b=0x3;
                break;
            }
            case 52: {
                b=0x4;
                break;
            }
            case 53: {
                b=0x5;
                break;
            }
            case 54: {
                b=0x6;
                break;
            }
            case 55: {
                b=0x7;
                break;
            }
            case 56: {
                b=0x8;
                break;
            }
            case 57: {
                b=0x9;
                break;
            }
            case 97: {
                   b=0xa;
                   break;
            }
            case 98: {
                b=0xb;
                break;
            }
            case 99: {
                b=0xc;
                break;
            }
            case 100: {
                b=0xd;
                break;
            }
            case 101: {
                b=0xe;
                break;
            }
            case 102: {
                b=0xf;
                break;
            }
            case 65: {
                b=0xa;
                break;
            }
            case 66: {
                b=0xb;
                break;
            }
            case 67: {
                b=0xc;
                break;
            }
            case 68: {
                b=0xd;
                break;
            }
            case 69: {
                b=0xe;
                break;
            }
            case 70: {
                b=0xf;
                break;
            }
        }
        return b;
    }


    public static byte[] socketFinish(){
        byte[] data=new byte[4];
        data[0]= (byte) 0xAA;
        data[1]= 0x00;
        data[2]= (byte) 0xCC;
        data[3]= (byte) 0xCC;
        return data;
    }





    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // Returns null, not an empty string, for a null or empty array.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff"; single digits are zero-padded, so {0x0A, -1} gives "0aff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
