/*
 * Reports a characteristic write: success passes the characteristic, and failure passes only the
 * uuid string and an int action.
 */
package com.zenmelin.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;

public interface OnLeWriteCharacteristicListener {

    void onSuccess(BluetoothGattCharacteristic characteristic) ;

    void onFailed(String uuid, int action) ;
}
