/*
 * Empty package-private abstract base over the platform's BluetoothGattCallback; it declares no
 * members of its own.
 */
package com.zenmelin.bluetoothle;

import android.bluetooth.BluetoothGattCallback;

abstract class BleManagerGattCallback extends BluetoothGattCallback {
}
