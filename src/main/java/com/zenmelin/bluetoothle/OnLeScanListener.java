/*
 * Receives scan events built on the Nordic scanner support library: a single result arrives as a
 * platform BluetoothDevice with the library's ScanRecord, and batches arrive as ScanResult lists.
 */
package com.zenmelin.bluetoothle;

import android.bluetooth.BluetoothDevice;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public interface OnLeScanListener {

    void onScanResult(BluetoothDevice device, int callbackType, ScanRecord scanRecord);

    void onScanCompleted() ;

    void onScanFailed(int errorCode) ;

    void onBatchScanResults(List<ScanResult> results);
}
