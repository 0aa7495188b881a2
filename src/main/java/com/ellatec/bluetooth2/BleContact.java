/*
 * Integer codes carried in Message.what between BleService and the UI. Codes 10001 to 10017 are
 * requests the service acts on or status it reports. Codes 11 to 17 have no case in the service's
 * handler, so its default branch forwards them to the UI unchanged.
 */
package com.ellatec.bluetooth2;

/**
 * 蓝牙通讯常量
 *
 */
public class BleContact {
    public static final int BLESCAN = 10001;    //扫描蓝牙
    /**
     * Used both ways: as a request it makes the service connect, and the service also sends it to
     * the UI when the GATT link comes up.
     */
    public static final int BLECONNECT = 10002; //连接
    public static final int BLESTOPSCAN = 10003;//停止扫描
    public static final int BLETIME = 10004;    //时间校验
    public static final int BLEDISCONNECT = 10005;    //失去连接
    public static final int BLECONNECTING = 10006;    //正在尝试连接
    public static final int BLECONNECTED = 10007;    //连接已经上GATT
    public static final int BLECONNECTFIAL = 10008;    //连接失败
    public static final int BLENOTIFICATION = 10009;    //连接初始化成功可以发送各种请求和指令

    public static final int BLEVOL = 10010;    //可以接收的Vol
    public static final int BLEWRITE = 10011;    //向蓝牙发送指令
    public static final int BLEWRITETO = 10012;    //获取蓝牙的返回值

    public static final int START = 10013;    //开始获取心电图
    public static final int FINISH = 10014;    //结束获取心电图

    public static final int BLESTOP = 10015;    //结束会期
    public static final int BLETREATPAUSE = 10016;    //暂停会期
    public static final int BLEWARSHE = 10017;    //制冷制热

    public static final int MESSAGE_SEND_EX = 11;   //可以接收的冲击复步数
    public static final int MESSAGE_SEND_LBMP = 12;   //可以接收的平均步频
    public static final int MESSAGE_SEND_DATA = 16;   //可以接收的心电rri值

    public static final int MESSAGE_SEND_LEADOFF = 15;  //导联状态


    public static final int MESSAGE_SEND_ECG = 17;  //弹跳心电

}
