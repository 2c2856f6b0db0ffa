package com.branoro.web.plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the Bluetooth reader plugins share: whether Bluetooth is on, turning it on, the paired
 * devices, a scan that reports each device found (name and mac) until stopScan, and the device
 * of a mac among those paired or found.
 */
public class BluetoothAdapterPlugin extends CordovaPlugin {

    private BroadcastReceiver scanReceiver;
    private final Map<String, BluetoothDevice> foundDevices = new HashMap<>();

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            callbackContext.error("no bluetooth");
            return true;
        }
        switch (action) {
            case "isEnabled":
                callbackContext.success(adapter.isEnabled() ? 1 : 0);
                return true;
            case "enable":
                cordova.getActivity().startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                callbackContext.success();
                return true;
            case "getBondedDevices":
                JSONArray devices = new JSONArray();
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    devices.put(toJson(device));
                }
                callbackContext.success(devices);
                return true;
            case "startScan":
                stopScan();
                scanReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            foundDevices.put(device.getAddress(), device);
                            try {
                                PluginResult result = new PluginResult(PluginResult.Status.OK, toJson(device));
                                result.setKeepCallback(true);
                                callbackContext.sendPluginResult(result);
                            } catch (JSONException e) {
                                callbackContext.error(e.getMessage());
                            }
                        }
                    }
                };
                cordova.getActivity().registerReceiver(scanReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
                adapter.startDiscovery();
                return true;
            case "stopScan":
                stopScan();
                callbackContext.success();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroy() {
        stopScan();
        super.onDestroy();
    }

    /** The paired or found device of this mac; null when none is known. */
    protected BluetoothDevice getDeviceByMac(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getAddress().equalsIgnoreCase(mac)) {
                    return device;
                }
            }
        }
        for (BluetoothDevice device : foundDevices.values()) {
            if (device.getAddress().equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }

    protected void stopScan() {
        if (scanReceiver != null) {
            cordova.getActivity().unregisterReceiver(scanReceiver);
            scanReceiver = null;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
        }
    }

    private static JSONObject toJson(BluetoothDevice device) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", device.getName());
        json.put("mac", device.getAddress());
        return json;
    }
}
