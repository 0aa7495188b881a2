/*
 * Package-private callbacks for connection state changes and completed service discovery, all
 * without arguments.
 */
package com.zenmelin.bluetoothle;

interface BleManagerCallbacks {
    void onDeviceConnecting();

    void onDeviceConnected();

    void onDeviceDisconnecting();

    void onDeviceDisconnected();

    void onServicesDiscovered();
}
