/*
 * Turns Bluetooth off when it has been on for more than 30 minutes and a scan finds no nearby
 * device, but only while the store's intelligent Bluetooth switch is on. Battery-change broadcasts
 * serve as the periodic clock. Once 30 minutes have passed since the stored start time, the
 * receiver sends itself the monitor action, which starts a discovery. ACTION_FOUND and
 * ACTION_DISCOVERY_FINISHED then decide whether to disable the adapter. register must run before
 * any broadcast arrives, because onReceive reads the adapter and store fields that it sets.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;

/**
 * 监听蓝牙设置变化,如果打开蓝牙30分钟,则扫描周围是否有蓝牙设备,如果没有则关闭蓝牙.
 */
public class BluetoothMonitorReceiver extends BroadcastReceiver {
    /**
     * Default adapter, fetched in register and used to cancel and start discovery.
     */
    private BluetoothAdapter bluetoothAdapter;
    private PreferenceStore prefs;
    /**
     * Has two roles: it lets battery ticks trigger a scan, and it records whether the current scan
     * saw any device. After a scan that finds nothing it stays false, so battery ticks stop
     * triggering scans until Bluetooth is switched on again.
     */
    private boolean deviceFoundFlag;

    /**
     * 注册监听器
     */
    public final void register(Context context) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction("com.drarivik.kbatterydoctor.receiver.ACTION_MONITOR_LOCAL_BLUETOOTH_DEVICE");
        context.registerReceiver(this, intentFilter);

        prefs = PreferenceStore.getInstance(context.getApplicationContext());
    }

    public final void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (prefs.isBluetoothIntelModeSwitch()) {
            String action = intent.getAction();
            // Example: with a start time of 1,000 and now at 1,800,001, the gap is exactly
            // 1,800,000, which is not greater than the limit, so nothing is sent yet. A start time
            // of 0 means Bluetooth is not on, and the check is skipped.
            if (deviceFoundFlag && Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                long startTime = prefs.getBluetoothMonitorStartTime();
                long currentTime = System.currentTimeMillis();
                if (startTime != 0
                        && (currentTime - startTime) > 1800000L) {
                    context.sendBroadcast(new Intent(
                            "com.drarivik.kbatterydoctor.receiver.ACTION_MONITOR_LOCAL_BLUETOOTH_DEVICE"));
                    // Resetting the start time spaces the next scan another 30 minutes out if this
                    // scan does find a device.
                    prefs.setBluetoothMonitorStartTime(System.currentTimeMillis());
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // If the extra is missing, it is treated as STATE_ON. Every other state, including
                // the turning-on and turning-off states, clears the start time and the flag.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.STATE_ON);
                if (state == BluetoothAdapter.STATE_ON) {
                    // 设置蓝牙打开标志
                    prefs.setBluetoothMonitorStartTime(System.currentTimeMillis());
                    deviceFoundFlag = true;
                } else {
                    prefs.setBluetoothMonitorStartTime(0);
                    deviceFoundFlag = false;
                }
            } else if ("com.drarivik.kbatterydoctor.receiver.ACTION_MONITOR_LOCAL_BLUETOOTH_DEVICE"
                    .equals(action)) {
                // 周围蓝牙设备扫描启动前停止扫描
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                // Clearing the flag before the scan means only ACTION_FOUND from this scan can set
                // it again.
                deviceFoundFlag = false;
                bluetoothAdapter.startDiscovery();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                deviceFoundFlag = true;
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Reaching this point with the flag false means no ACTION_FOUND arrived since the
                // discovery was started above.
                if (!deviceFoundFlag) {
                    DeviceUtils.disableBluetooth();
                }
            }
        }
    }

}
