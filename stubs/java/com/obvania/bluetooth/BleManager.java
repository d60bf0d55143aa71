/*
 * Stand-in for the maker's BLE library (outside code that can't be had): a small working
 * replacement written from its callers, on Android's own BLE API (BluetoothAdapter.startLeScan,
 * BluetoothDevice.connectGatt, BluetoothGatt).
 */
package com.obvania.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.obvania.bluetooth.callback.BleGattCallback;
import com.obvania.bluetooth.callback.BleNotifyCallback;
import com.obvania.bluetooth.callback.BleScanCallback;
import com.obvania.bluetooth.callback.BleWriteCallback;
import com.obvania.bluetooth.data.BleDevice;
import com.obvania.bluetooth.data.BleScanState;
import com.obvania.bluetooth.exception.BleException;
import com.obvania.bluetooth.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scans, connects by MAC, enables notifications and writes characteristics; every callback but
 * onScanStarted arrives on the main thread.
 */
public class BleManager {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager instance;

    private Application context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    /**
     * Connected devices by MAC; notify and write callbacks by MAC plus characteristic UUID.
     */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    private final Map<String, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
    private final Map<String, BleWriteCallback> writeCallbacks = new ConcurrentHashMap<>();

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application app) {
        context = app;
    }

    public boolean isSupportBle() {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public synchronized void scan(final BleScanCallback callback) {
        if (scanState == BleScanState.STATE_SCANNING || !isBlueEnable()) {
            callback.onScanStarted(false);
            return;
        }
        final BluetoothAdapter.LeScanCallback leCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                final BluetoothAdapter.LeScanCallback self = this;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (leScanCallback != self) {
                            return;
                        }
                        BleDevice bleDevice = new BleDevice(device, rssi, scanRecord);
                        scanResults.add(bleDevice);
                        callback.onScanning(bleDevice);
                    }
                });
            }
        };
        if (!BluetoothAdapter.getDefaultAdapter().startLeScan(leCallback)) {
            callback.onScanStarted(false);
            return;
        }
        leScanCallback = leCallback;
        scanCallback = callback;
        scanResults.clear();
        scanState = BleScanState.STATE_SCANNING;
        callback.onScanStarted(true);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (leScanCallback == leCallback) {
                    cancelScan();
                }
            }
        }, scanRuleConfig.getScanTimeOut());
    }

    /**
     * Stops the running scan and reports what it found.
     */
    public synchronized void cancelScan() {
        if (leScanCallback == null) {
            return;
        }
        BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
        leScanCallback = null;
        scanState = BleScanState.STATE_IDLE;
        final BleScanCallback callback = scanCallback;
        final List<BleDevice> found = new ArrayList<>(scanResults);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanFinished(found);
            }
        });
    }

    public void connect(final String mac, final BleGattCallback callback) {
        callback.onStartConnect();
        if (!isBlueEnable() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            callback.onConnectFail(null, new BleException(-1, "Bluetooth is off or the MAC is invalid"));
            return;
        }
        final BleDevice bleDevice = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), 0, null);
        bleDevice.getDevice().connectGatt(context, scanRuleConfig.isAutoConnect(), new BluetoothGattCallback() {
            private boolean connected = false;

            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    final boolean active = gatts.remove(mac) == null;
                    gatt.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connected) {
                                callback.onDisConnected(active, bleDevice, gatt, status);
                            } else {
                                callback.onConnectFail(bleDevice, new BleException(status, "Connection failed"));
                            }
                            connected = false;
                        }
                    });
                }
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.disconnect();
                    return;
                }
                gatts.put(mac, gatt);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connected = true;
                        callback.onConnectSuccess(bleDevice, gatt, status);
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                final BleNotifyCallback notifyCallback = notifyCallbacks.get(mac + characteristic.getUuid());
                final byte[] value = characteristic.getValue();
                if (notifyCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyCallback.onCharacteristicChanged(value);
                        }
                    });
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
                final BleNotifyCallback notifyCallback = notifyCallbacks.get(mac + descriptor.getCharacteristic().getUuid());
                if (notifyCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                notifyCallback.onNotifySuccess();
                            } else {
                                notifyCallback.onNotifyFailure(new BleException(status, "Notification refused"));
                            }
                        }
                    });
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
                final BleWriteCallback writeCallback = writeCallbacks.remove(mac + characteristic.getUuid());
                final byte[] value = characteristic.getValue();
                if (writeCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                writeCallback.onWriteSuccess(1, 1, value);
                            } else {
                                writeCallback.onWriteFailure(new BleException(status, "Write failed"));
                            }
                        }
                    });
                }
            }
        });
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, final BleNotifyCallback callback) {
        try {
            BluetoothGatt gatt = gatts.get(bleDevice.getMac());
            BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString(serviceUuid)).getCharacteristic(UUID.fromString(notifyUuid));
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                throw new IllegalStateException("Notification refused");
            }
            notifyCallbacks.put(bleDevice.getMac() + characteristic.getUuid(), callback);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
            if (descriptor != null) {
                // Success or failure is reported by onDescriptorWrite, once the logger answers.
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!gatt.writeDescriptor(descriptor)) {
                    throw new IllegalStateException("Descriptor write refused");
                }
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotifySuccess();
                }
            });
        } catch (final Exception ex) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotifyFailure(new BleException(-1, ex.toString()));
                }
            });
        }
    }

    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, final BleWriteCallback callback) {
        try {
            BluetoothGatt gatt = gatts.get(bleDevice.getMac());
            BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString(serviceUuid)).getCharacteristic(UUID.fromString(writeUuid));
            characteristic.setValue(data);
            writeCallbacks.put(bleDevice.getMac() + characteristic.getUuid(), callback);
            if (!gatt.writeCharacteristic(characteristic)) {
                writeCallbacks.remove(bleDevice.getMac() + characteristic.getUuid());
                throw new IllegalStateException("Write refused");
            }
        } catch (final Exception ex) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteFailure(new BleException(-1, ex.toString()));
                }
            });
        }
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && gatts.containsKey(bleDevice.getMac());
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (BluetoothGatt gatt : gatts.values()) {
            devices.add(new BleDevice(gatt.getDevice(), 0, null));
        }
        return devices;
    }

    public void disconnect(BleDevice bleDevice) {
        BluetoothGatt gatt = gatts.remove(bleDevice.getMac());
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (BluetoothGatt gatt : gatts.values()) {
            disconnect(new BleDevice(gatt.getDevice(), 0, null));
        }
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }
}
