/*
 * Reports a notification outcome: success passes the characteristic, and failure passes nothing.
 */
package com.zenmelin.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;

public interface OnLeNotificationListener {


    void onSuccess(BluetoothGattCharacteristic characteristic) ;

    void onFailure() ;
}
