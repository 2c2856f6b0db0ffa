package com.raltero.open.door;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

import standin.door.GattDevice;

/**
 * Joins a stand-in GATT device to a connection the code opens (through Robolectric's GATT
 * shadow): its services become discoverable, the link comes up, every characteristic the code
 * writes is handed to the device, and the device's notifications reach the code's callback.
 */
final class GattLink implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    private final GattDevice device;

    GattLink(GattDevice device) {
        this.device = device;
    }

    @Override
    public void onNewGattConnection(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : device.services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
        }
        final BluetoothGattCallback app = shadow.getGattCallback();
        final GattDevice.Link link = new GattDevice.Link() {
            @Override
            public void notify(UUID uuid, byte[] value) {
                for (BluetoothGattService service : gatt.getServices()) {
                    BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
                    if (c != null) {
                        c.setValue(value);
                        app.onCharacteristicChanged(gatt, c);
                        return;
                    }
                }
            }

            @Override
            public void disconnect() {
                shadow.notifyDisconnection(device.address());
            }
        };
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue() == null ? new byte[0] : Arrays.copyOf(c.getValue(), c.getValue().length);
                app.onCharacteristicWrite(g, c, status);
                device.onWrite(c.getUuid(), value, link);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorRead(g, d, status);
            }
        });
        shadow.notifyConnection(device.address());
    }
}
