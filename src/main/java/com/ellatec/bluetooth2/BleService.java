/*
 * Runs the app's BLE GATT connection as an Android bound service and exchanges commands and events
 * with the UI through Messengers. Clients post to the Messenger from onBind, mHandler dispatches
 * on BleContact codes to scan, connect or write byte frames, and the replyTo of any message
 * becomes the channel back to the UI. A connection runs from a scan match on the saved MAC through
 * connect and service discovery to onServicesDiscovered, which picks the ffe1 and ffe5
 * characteristics and reports BLECONNECTED; later notifications go to BlutoothSpp.checkHead.
 * Connection objects and the BLESTA state char are static and shared.
 */
package com.ellatec.bluetooth2;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.bangqu.utils.LogUtils;
import com.example.yhk.ndk.load;
import com.ellatec.util.LogInfo;
import com.ellatec.util.SharedUtils;

import java.util.ArrayList;
import java.util.UUID;

@SuppressLint("NewApi")
//蓝牙4.0的服务类
public class BleService extends Service {

    //*************************************************************基础数据
    private static BluetoothAdapter myBluetoothAdapter = null;   // 本地蓝牙适配器
    /**
     * Set to 1 by the START command, together with creating the SD card file.
     */
    public static int fileFlag = 0;
    private static String myBluetoothDevice = null;   // 当前要连接的BLUETOOTH设备
    private static BluetoothGatt myBluetoothGatt = null; // 蓝牙GATT客户端
    private static BluetoothGattService myGattService = null; // 蓝牙GATT客户端的
    private static BluetoothGattCharacteristic readGattCharacteristic = null, writeGattCharacteristic = null;// 指令发送通道
    // 蓝牙模块的
    // 读写
    // 的端口
    private static char BLESTA;
    /**
     * Set to this service in onCreate; onLeScan uses it to read the saved MAC, and connect passes
     * it to connectGatt.
     */
    public static Context context = null;

    /**
     * Filled from the remote device's name in connect, only on the path that creates a new GATT
     * client.
     */
    public static String deviceName; //当前上GATT的设备名称

    private static Handler myHandler;
    /**
     * Devices seen in the current scan, without duplicates; reScanLeDevice clears it, and
     * getDeviceList returns this same list rather than a copy.
     */
    public static ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
    /**
     * Initialized with 0 in onCreate and again on START; IAPPComplete is called on it in
     * onDestroy.
     */
    public static load lod = new load();
    /**
     * Becomes true once onCreate has run lod.Initialize.
     */
    public static boolean initok = false;

    //*************************************************************BLE基础数据

    public static String BLE_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static String BLE_READ = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static String BLE_WRITE = "0000ffe5-0000-1000-8000-00805f9b34fb";
    /**
     * Parsed once when the class loads, so later assignments to the public BLE_* strings do not
     * change which service or characteristics are used.
     */
    private final static UUID uuid = UUID.fromString(BLE_SERVICE); // 蓝牙主服务
    private final static UUID UUID_READ = UUID.fromString(BLE_READ); // 蓝牙传输通道UUID
    private final static UUID UUID_WRITE = UUID.fromString(BLE_WRITE); // 蓝牙传输通道UUID
    /**
     * Holds the value of the most recent notification.
     */
    private static byte[] data; // 存储接收到的数据

    public static int ADVBMPM = 0;
    public static int ADVBMPT = 0;
    public static int ADVTCOUT = 0;

    //*************************************************************上位机通讯
    private Messenger mMessenger;
    /**
     * Taken from the replyTo of any incoming message. Until one arrives, messages for the UI are
     * dropped.
     */
    private Messenger mActivityMessenger;

    /**
     * Bluetooth address string that the BLECONNECT command connects to; a null address makes
     * connect return false without doing anything.
     */
    public static String getMyBluetoothDevice() {
        return myBluetoothDevice;
    }

    public static void setMyBluetoothDevice(String BluetoothDevice) {
        myBluetoothDevice = BluetoothDevice;
    }

    public static ArrayList<BluetoothDevice> getDeviceList() {
        return deviceList;
    }

    /**
     * Connection state: '1' while a scan runs, '2' once the GATT link is up or data arrives, and
     * '0' after a scan match or a disconnect; onCreate starts it at char code 0.
     */
    public static char getBLESTA() {
        return BLESTA;
    }

    public static void setBLESTA(char BLESTA) {
        BleService.BLESTA = BLESTA;
    }

    public static int getADVBMPM() {
        return ADVBMPM;
    }

    public static int getADVBMPT() {
        return ADVBMPT;
    }

    private BluetoothManager myBluetoothManager = null;

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind wraps mHandler in a new Messenger, passes it to
        // BlutoothSpp.setServiceMessenger and returns its binder to the client.
        mMessenger = new Messenger(mHandler);
        BlutoothSpp.setServiceMessenger(mMessenger);
        return mMessenger.getBinder();
    }

    // 发送给UI
    private void sendActivityMsg(Message message) {
        // A fresh Message is built because the one being handled is still in use by the looper,
        // and Android refuses to send an in-use Message; only what and obj are copied, so arg1,
        // arg2 and any Bundle are lost.
        Message msg = new Message();
        msg.obj = message.obj;
        msg.what = message.what;
        if (mActivityMessenger != null) {
            try {
                mActivityMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate() {
        myBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        myBluetoothAdapter = myBluetoothManager.getAdapter();
        context = this;
        // This handler runs on the main looper and is used only to schedule the five-second scan
        // timeout.
        myHandler = new Handler();
        BLESTA = 0;  //设备状态初始化

        lod.Initialize(0);
        initok = true;

        // enable only starts turning Bluetooth on and returns before the adapter is ready, so a
        // scan requested right after may find nothing.
        if (!myBluetoothAdapter.isEnabled())//判断蓝牙是否启动，　如果没有启动　就启动它　　　ReScanLeDevice 是扫描蓝牙的函数
            myBluetoothAdapter.enable();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // disconnect only asks the stack to drop the link; the client is closed in the
        // STATE_DISCONNECTED callback.
        disconnect();
        lod.IAPPComplete();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    // *************************************************************************************上位机
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The last message that carries replyTo decides where UI events go; messages without
            // one keep the previous target.
            if (msg.replyTo != null) {
                mActivityMessenger = msg.replyTo;
            }
            switch (msg.what) {
                case BleContact.BLESTOPSCAN: // 停止扫描
                    myBluetoothAdapter.stopLeScan(myReLeScanCallback);
                    break;
                case BleContact.BLESCAN: // 开始扫描
                    reScanLeDevice(true);// 调用扫描程序
                    break;
                case BleContact.BLECONNECT: // 进行连接

                    try {
                        // Closing and clearing the old client makes connect take its fresh path,
                        // building a new client from the stored address instead of calling connect
                        // on the old one.
                        if (myBluetoothGatt != null) {  //如果当前处于连接状态，那么释放对象
                            myBluetoothGatt.close();
                            myBluetoothGatt = null;

                        }

                    } catch (Exception e) {
                        LogInfo.error(e);

                    }
                    connect(getMyBluetoothDevice()); // 连接本地保存的BLUETOOTH设备
                    break;
                case BleContact.BLETIME:
                    LogUtils.e("service", "开始校验时间");
                    byte[] DTime = DataUtil.getTimeFormat();
                    // The frame is 11 bytes: header 0xAA, command 0xE4, total length 11, the first
                    // six bytes from DataUtil.getTimeFormat, a 0x00 byte and trailer 0xBB.
                    // getTimeFormat must return at least six bytes. As in the fixed frames below,
                    // the third byte equals the frame's own length.
                    byte[] MesDTime = new byte[3 + 6 + 2];
                    MesDTime[0] = (byte) 0xAA;
                    MesDTime[1] = (byte) 0xE4;
                    MesDTime[2] = (byte) MesDTime.length;
                    for (int i = 0; i < 6; i++) {
                        MesDTime[3 + i] = DTime[i];
                    }
                    MesDTime[MesDTime.length - 2] = (byte) 0x00;
                    MesDTime[MesDTime.length - 1] = (byte) 0xBB;
                    writeByteToGatt(MesDTime);
                    break;
                case BleContact.BLEDISCONNECT:
                    // 如果本地存在一个连接，则断开当前设备的连接
                    // The STATE_DISCONNECTED callback closes the client and drops the reference.
                    if (myBluetoothGatt != null) {
                        myBluetoothGatt.disconnect();
                    }
                    break;
                // Data arriving on this code is passed straight to the UI.
                case BleContact.BLEVOL:  //接收数据后处理给APP
                    sendActivityMsg(msg);
                    break;
                case BleContact.BLEWRITE:
                    // Writes are split at 20 bytes, the payload of the default BLE MTU of 23 minus
                    // 3 header bytes. Each later part takes the next 20 bytes or the rest, so 45
                    // bytes go out as 20, 20 and then 5.
                    byte[] bmsg = SendUtil.stringToByte(msg.obj.toString());
                    if (bmsg.length > 20) {//大于二十
                        byte[] mSubByte = new byte[20];
                        for (int i = 0; i < 20; i++) {
                            mSubByte[i] = bmsg[i];
                        }
                        writeByteToGatt(mSubByte);//第一段

                        for (int start = 20; start < bmsg.length; start += 20) {
                            try {
                                // Android GATT accepts one pending write at a time, so the pause
                                // lets the part before finish. It also blocks this handler for one
                                // second.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            int num = Math.min(20, bmsg.length - start);
                            Log.e("WriteData", "处方下发成功111111 =" + num);

                            byte[] mSubByte2 =new byte[num];
                            for (int i = 0; i < num; i++) {
                                mSubByte2[i] = bmsg[i + start];
                            }
                            writeByteToGatt(mSubByte2);//第二段及以后
                        }

                    } else {
                        // Frames of 20 bytes or fewer go out in one write with no pause.
                        writeByteToGatt(bmsg);
                        Log.e("WriteData", "写入数据长度=" + bmsg.length);
                    }
                    break;
                case BleContact.BLEWRITETO:
                    LogUtils.e("service", "接收回复" + msg.obj.toString());
                    sendActivityMsg(msg);
                    break;
                case BleContact.START:

                    // A new file is created, lod is reset, fileFlag marks recording, and the ECG
                    // length counter restarts at zero.
                    File_SD.createFileOnSDCard();
                    lod.Initialize(0);
                    fileFlag = 1;

                    File_SD.ECGLength = 0;//ECG开始添加
                    break;
                case BleContact.FINISH:
                    // Fixed five-byte frame with length byte 0x05; it fits in one 20-byte write,
                    // so it needs no split or delay.
                    byte[] finishFrame = new byte[]{(byte) 0xAA, (byte) 0xFD, 0x05, 0x00, (byte) 0xBB};
                    writeByteToGatt(finishFrame);
                    break;
                case BleContact.BLESTOP:
                    // The stop and pause frames differ only in byte 3, 0x00 here and 0x01 for
                    // pause; both carry length 0x06.
                    byte[] stopFrame = new byte[]{(byte) 0xAA, (byte) 0xFC, 0x06, 0x00, 0x00, (byte) 0xBB};
                    writeByteToGatt(stopFrame);
                    break;
                case BleContact.BLETREATPAUSE:
                    byte[] pauseFrame = new byte[]{(byte) 0xAA, (byte) 0xFC, 0x06, 0x01, 0x00, (byte) 0xBB};
                    writeByteToGatt(pauseFrame);
                    break;
                case BleContact.BLEWARSHE:
                    // Seven-byte frame whose byte 4 carries the on or off flag. msg.obj must be a
                    // Boolean, because a null obj or any other type makes the cast throw.
                    byte[] cesFrame = new byte[7];
                    cesFrame[0] = (byte) 0xAA;
                    cesFrame[1] = (byte) 0xFB;
                    cesFrame[2] = 0x07;
                    cesFrame[3] = 0x01;
                    if ((Boolean) (msg.obj)) {
                        cesFrame[4] = 0x01;
                    } else {
                        cesFrame[4] = 0x00;
                    }
                    cesFrame[5] = 0x00;
                    cesFrame[6] = (byte) 0xBB;
                    writeByteToGatt(cesFrame);
                    break;
                default:
                    // Unknown codes, including the BleContact data codes 11 to 17, are forwarded
                    // to the UI.
                    sendActivityMsg(msg);
                    break;

            }
        }
    };


    /**
     * 搜索BLE终端
     */
    public void reScanLeDevice(final boolean enable) {
        // Marking the state '1' lets the timeout below tell whether the scan is still running
        // without a match.
        setBLESTA('1');

        if (deviceList != null)
            deviceList.clear(); //清空设备列表
        // Any existing client is closed so the scan starts with no connection.
        if (myBluetoothGatt != null) {
            myBluetoothGatt.close();
            myBluetoothGatt = null;
        }

        if (myBluetoothAdapter != null) {
            // Stopping first restarts an ongoing scan with the same callback instead of
            // registering it twice.
            myBluetoothAdapter.stopLeScan(myReLeScanCallback);
            myBluetoothAdapter.startLeScan(myReLeScanCallback);
            myHandler.postDelayed(new Runnable() {//使用handler延迟触发
                @Override
                public void run() {
                    // A match in onLeScan sets the state to '0' and a connection sets '2', so in
                    // those cases the timeout does nothing. Otherwise it tells the UI BLESTOPSCAN
                    // and ends the scan.
                    if (BLESTA == '1') { //5秒后仍在扫描状态，则通知UI并停止扫描

                        try {
                            Message msg = new Message();
                            msg.what = BleContact.BLESTOPSCAN;
                            if (mActivityMessenger != null)
                                mActivityMessenger.send(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        myBluetoothAdapter.stopLeScan(myReLeScanCallback);

                    }
                }
            }, 5000L);
        }
    }

    private BluetoothAdapter.LeScanCallback myReLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice leDevice, int rssi,
                             byte[] scanRecord) {// 扫描到一个BLE设备的回调函数

            // BluetoothDevice equality compares addresses, so repeat advertisements from one
            // device are added only once.
            if (!deviceList.contains(leDevice)) {
                Log.e("Name==>", deviceList.size() + "--" + leDevice.getName() + "--" + leDevice.getAddress());
                deviceList.add(leDevice);

                // String.equals returns false for a null saved MAC, so with no MAC saved the scan
                // just lists devices until the timeout.
                if (leDevice.getAddress().equals(SharedUtils.getMac(context.getApplicationContext()))) { //如果扫描到的是保存的设备地址 那么
                    myBluetoothAdapter.stopLeScan(myReLeScanCallback);  //停止后续扫描
                    connect(leDevice.getAddress());  //执行连接
                    // Setting '0' after the connect call keeps the five-second timeout from
                    // reporting a stopped scan.
                    BleService.setBLESTA('0');
                }

            }

        }
    };

    /**
     * 设置特征值的通知
     */
    public static void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Does nothing when no adapter or client exists; otherwise it turns on local delivery of
        // changes for the characteristic through onCharacteristicChanged.
        if (myBluetoothAdapter == null || myBluetoothGatt == null) {
            return;
        }

        myBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

    }

    private BluetoothGattCallback myGattCallback = new BluetoothGattCallback() {// 连接GATT的回调函数

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {// 连接状态改变的回调函数
            super.onConnectionStateChange(gatt, status, newState);

            // The UI gets BLECONNECT here, when the link is up but the ffe1 and ffe5
            // characteristics are not yet known; BLECONNECTED follows from onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {// 当前GATT已经连接
                System.err.println("连接上GATT！");

                myBluetoothGatt.getServices();// 尝试连接正在连接的设备的GATT Services。
                // Discovery is asynchronous, and its result arrives in onServicesDiscovered.
                myBluetoothGatt.discoverServices();// 发起测试连接正在连接的设备的GATT
                // Services请求。
                try {
                    Message msg = new Message();
                    msg.what = BleContact.BLECONNECT;
                    if (mActivityMessenger != null)
                        mActivityMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                BleService.setBLESTA('2');

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {// 当前GATT已经失败连接

                try {
                    Message msg = new Message();
                    msg.what = BleContact.BLEDISCONNECT;
                    if (mActivityMessenger != null)
                        mActivityMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // Closing and nulling the client frees it and makes the next connect build a new
                // one instead of reusing this object.
                if (myBluetoothGatt != null) {
                    myBluetoothGatt.close();
                    myBluetoothGatt = null;
                }
                BleService.setBLESTA('0');

                if (!myBluetoothAdapter.isEnabled())
                // 如果蓝牙被关闭了，则重新开启蓝牙
                {
                    myBluetoothAdapter.enable();
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {// 当前GATT正在断开连接
                // DISCONNECTING also reports BLEDISCONNECT, so the UI can see that code twice for
                // one disconnect.
                BleService.setBLESTA('0');

                try {
                    Message msg = new Message();
                    msg.what = BleContact.BLEDISCONNECT;
                    if (mActivityMessenger != null)
                        mActivityMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // 回调函数，通过观察者模式，在BluetoothGatt.discoverServices()的时候，添加回调进去
            super.onServicesDiscovered(gatt, status);
            // The link counts as ready only when both the ffe1 read and the ffe5 write
            // characteristics exist; only then are notifications enabled and BLECONNECTED sent.
            if (myBluetoothGatt != null)
                myGattService = myBluetoothGatt.getService(uuid);
            if (myGattService != null) {
                String serviceString = myGattService.getUuid().toString();
                System.out.println("获得BLE GATT Services 成功 : "
                        + serviceString);
                // 获得BLE GATT Services 成功
                readGattCharacteristic = myGattService
                        .getCharacteristic(UUID_READ);
                writeGattCharacteristic = myGattService
                        .getCharacteristic(UUID_WRITE);
            }

            // 如果读写通道打开成功
            if ((readGattCharacteristic != null)
                    && (writeGattCharacteristic != null)) {
                System.out.println("找到了READ和WRITE");
                setCharacteristicNotification(readGattCharacteristic, true);
                // Also issues one read of the read characteristic; its result goes to
                // onCharacteristicRead, which does nothing beyond the base class.
                boolean test = myBluetoothGatt
                        .readCharacteristic(readGattCharacteristic);
                System.out.println("READ状态 ： " + test);
                try {
                    Message msg = new Message();
                    msg.what = BleContact.BLECONNECTED;
                    if (mActivityMessenger != null)
                        mActivityMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) { // 读数据回调
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) { // 写数据回调
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void
        onCharacteristicChanged(BluetoothGatt gatt,
                                BluetoothGattCharacteristic characteristic) { // 收到数据回调

            super.onCharacteristicChanged(gatt, characteristic);
            // Each notification stores its bytes in data and marks the state '2'; when it is
            // non-empty, it is passed with its length to BlutoothSpp.checkHead.
            data = characteristic.getValue();
            BleService.setBLESTA('2');


            if (data != null && data.length > 0) {
                BlutoothSpp.checkHead(data,data.length);

            }


        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

    };


    /**
     * Returns false when there is no adapter or address, or when the existing client refuses to
     * reconnect. Otherwise it returns true, even if connectGatt gave null; that case is reported
     * to the UI as BLECONNECTFIAL.
     */
    private boolean connect(final String address) {// 通过address连接设备
        if (myBluetoothAdapter == null || address == null) {

            return false;
        }
        if (myBluetoothGatt != null) {// 如果之前连接过，不为空，则尝试重新连接
            if (myBluetoothGatt.connect()) {
                LogInfo.error("mBluetoothGatt不为空");
            } else {
                return false;
            }

        } else {
            final BluetoothDevice device = myBluetoothAdapter
                    .getRemoteDevice(address);// 返回基于地址的远程device
            deviceName = device.getName();
            if (device == null) {

                return false;
            }
            // With autoConnect true, the stack waits and connects whenever the device becomes
            // available, rather than making one direct attempt.
            myBluetoothGatt = device.connectGatt(context, true,
                    myGattCallback);// 1 Context
            // 2 布尔值，自动连接，指明只要设备可用是否去连接，立即连接；
            // 3 连接状态改变的回调函数


            if (myBluetoothGatt == null) {
                LogInfo.error("连接失败");
                try {
                    Message msg = new Message();
                    msg.what = BleContact.BLECONNECTFIAL;
                    if (mActivityMessenger != null)
                        mActivityMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }

        }
        return true;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Only requests the disconnect; the callback closes and clears the client when
        // STATE_DISCONNECTED arrives.
        if ((myBluetoothAdapter == null) || (myBluetoothGatt == null)) {
            return;
        }

        myBluetoothGatt.disconnect();

    }

    /**
     * Sends one frame on the ffe5 characteristic and skips empty arrays. It assumes
     * onServicesDiscovered has already set writeGattCharacteristic and myBluetoothGatt. It does
     * not wait for the write to finish, which is why BLEWRITE pauses between parts.
     */
    private static void writeByteToGatt(byte[] valueByte) {

        if (valueByte.length != 0) {
            writeGattCharacteristic.setValue(valueByte);
            myBluetoothGatt.writeCharacteristic(writeGattCharacteristic);
        }
    }
}
