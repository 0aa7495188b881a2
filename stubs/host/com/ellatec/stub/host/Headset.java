// Stands in for the headset a phone talks to: the BLE side (FFE0/FFE1/FFE5, ECG stream) and the "JT" A2DP audio side.
package com.ellatec.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothA2dp;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Headset {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID READ = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    static final int FS = 250, LEAD_ON = 0x02; // lead byte: 00/C0 electrodes off, 01/C1 poor contact, other good

    public final BluetoothDevice device;
    private final Context ctx;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(READ,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> writes = new ArrayList<>();
    private final Random noise = new Random(7);
    private final BluetoothA2dp a2dp;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean ackPending, premature, early;
    private byte seq;
    private double phase;

    /** A headset in reach of a phone whose Bluetooth is on: BLE peripheral, bondable audio device, A2DP proxy. */
    public static Headset install(Context ctx, String name, String mac) {
        return new Headset(ctx.getApplicationContext(), name, mac);
    }

    private Headset(Context ctx, String name, String mac) {
        this.ctx = ctx;
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(0x240000 | BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        a2dp = ReflectionHelpers.callConstructor(BluetoothA2dp.class,
                ClassParameter.from(Context.class, ctx), ClassParameter.from(BluetoothAdapter.class, adapter));
        // The A2DP service behind the proxy: connect(device) links the audio headset.
        ReflectionHelpers.setField(a2dp, "mService", Proxy.newProxyInstance(IBluetoothA2dp.class.getClassLoader(),
                new Class<?>[]{IBluetoothA2dp.class}, (o, m, a) -> {
                    if (m.getName().equals("connect") && device.equals(a[0])) {
                        ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(device, BluetoothProfile.STATE_CONNECTED);
                        ctx.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTING)
                                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
                        return true;
                    }
                    Class<?> r = m.getReturnType();
                    return r == boolean.class ? false : r == int.class ? 0 : r == long.class ? 0L : null;
                }));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    /** The app called connectGatt: answer it, expose FFE0 and watch what the app writes. */
    private void attach(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt sg = shadowOf(g);
        app = sg.getGattCallback();
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) { app.onCharacteristicRead(g, c, v, status); }
            @Override public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) { app.onReadRemoteRssi(g, rssi, status); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (WRITE.equals(c.getUuid())) received(c.getValue().clone());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(notify);
        main.post(() -> sg.notifyConnection(device.getAddress()));
    }

    /** The device's answers to FFE5 writes: a prescription (one write or a burst of parts) is acked once with AA FA 00 BB. */
    private void received(byte[] v) {
        writes.add(v);
        if (ackPending) return;
        int cmd = v.length > 1 && v[0] == (byte) 0xAA ? v[1] & 0xff : -1;
        if (cmd == 0xFC || cmd == 0xFD) { // pause / finish
            main.post(() -> send(0xAA, cmd, 0, 0xBB));
        } else if (cmd != 0xE4 && cmd != 0xFB) { // not the time or the CES setting: a prescription
            ackPending = true;
            main.post(() -> { ackPending = false; send(0xAA, 0xFA, 0, 0xBB); });
        }
    }

    /** The app's scan (startLeScan) sees the headset advertising; false if no scan is running. */
    public boolean deliverScan() {
        byte[] n = device.getName().getBytes(StandardCharsets.UTF_8), adv = new byte[n.length + 5];
        adv[0] = 2; adv[1] = 1; adv[2] = 6; adv[3] = (byte) (n.length + 1); adv[4] = 9;
        System.arraycopy(n, 0, adv, 5, n.length);
        HashSet<BluetoothAdapter.LeScanCallback> cbs = new HashSet<>(shadowOf(adapter).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback cb : cbs) cb.onLeScan(device, -55, adv);
        return !cbs.isEmpty();
    }

    /** Classic discovery finds the audio headset; bonding and the A2DP link follow what the app does. True once connected. */
    public boolean discover() {
        if (!adapter.isDiscovering()) return false;
        ctx.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_CLASS, device.getBluetoothClass()).putExtra(BluetoothDevice.EXTRA_NAME, device.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            ctx.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return audioConnected();
    }

    public boolean audioConnected() {
        return a2dp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** ECG frames AA 00 20, lead, 13 big-endian samples, sequence, BB of a synthetic ECG at bpm, 250 samples a second. */
    public void streamEcg(int bpm, int seconds) {
        double rr = 60.0 / bpm;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (long f = Math.round(seconds * FS / 13.0); f > 0; f--) {
            out.write(0xAA); out.write(0x00); out.write(0x20); out.write(LEAD_ON);
            for (int i = 0; i < 13; i++) {
                double len = early ? 0.6 * rr : rr; // this beat's RR
                int v = (int) Math.round(wave(phase + rr) + wave(phase) + wave(phase - len) + 15 * noise.nextGaussian());
                out.write(v >> 8); out.write(v);
                phase += 1.0 / FS;
                if (phase >= len) {
                    phase -= len;
                    early = premature;
                    premature = false;
                }
            }
            out.write(++seq); out.write(0xBB);
        }
        send(out.toByteArray());
    }

    /** The beat after the next one comes early (60% of the RR interval): an irregular beat in the next streamEcg. */
    public void prematureBeat() {
        premature = true;
    }

    /** P, R, S and T waves around an R peak at t = 0 (seconds). */
    private static double wave(double t) {
        return g(t, -0.16, 0.025, 100) + g(t, 0, 0.012, 1000) + g(t, 0.03, 0.01, -150) + g(t, 0.25, 0.04, 250);
    }

    private static double g(double t, double c, double s, double a) {
        double d = (t - c) / s;
        return a * Math.exp(-d * d / 2);
    }

    public void sendBattery(int level) {
        send(0xAA, 0xED, 0x03, level, 0xBB);
    }

    public List<byte[]> writes() {
        return writes;
    }

    public byte[] lastWrite() {
        return writes.isEmpty() ? null : writes.get(writes.size() - 1);
    }

    private void send(int... b) {
        byte[] v = new byte[b.length];
        for (int i = 0; i < b.length; i++) v[i] = (byte) b[i];
        send(v);
    }

    /** Notifications on FFE1 in pieces of at most 20 bytes (default MTU), while the link is up. */
    private void send(byte[] v) {
        for (int i = 0; i < v.length && connected(); i += 20) {
            byte[] part = Arrays.copyOfRange(v, i, Math.min(v.length, i + 20));
            notify.setValue(part);
            app.onCharacteristicChanged(gatt, notify, part);
        }
    }
}
