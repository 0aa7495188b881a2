/*
 * Public listener for connection progress and connection failure; only the service-discovery
 * callback hands over the BluetoothGatt, so that is where callers receive the connected handle.
 */
package com.zenmelin.bluetoothle;

import android.bluetooth.BluetoothGatt;

public interface OnLeConnectListener {

    public void onDeviceConnecting() ;

    public void onDeviceConnected() ;

    public void onDeviceDisconnected() ;

    public void onServicesDiscovered(BluetoothGatt bluetoothGatt) ;

    void onDeviceConnectFail() ;


}
