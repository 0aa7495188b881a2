/*
 * Reports a characteristic read: success passes the characteristic, and failure passes only the
 * uuid string and the charaProp int.
 */
package com.zenmelin.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;

public interface OnLeReadCharacteristicListener {

    void onSuccess(BluetoothGattCharacteristic characteristic) ;

    void onFailure(String uuid, int charaProp) ;
}
