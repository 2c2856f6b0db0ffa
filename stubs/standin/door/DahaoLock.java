/*
 * Stand-in for a Dahao BLE door lock, speaking the protocol of the Dahao SDK stand-in
 * (stubs/com/dh/bluelock): it advertises its device id as its name, takes "<deviceId>|<password>"
 * on fff2 and notifies one byte on fff1, 0 when it opened, 1 when it refused.
 */
package standin.door;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class DahaoLock implements GattDevice {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final String deviceId;
    private final String password;
    private volatile int openings = 0;

    public DahaoLock(String address, String deviceId, String password) {
        this.address = address;
        this.deviceId = deviceId;
        this.password = password;
    }

    @Override
    public String address() {
        return address;
    }

    @Override
    public byte[] advertisement() {
        byte[] name = deviceId.getBytes(StandardCharsets.UTF_8);
        byte[] ad = new byte[5 + name.length];
        ad[0] = 2;
        ad[1] = 0x01;
        ad[2] = 0x06;
        ad[3] = (byte) (name.length + 1);
        ad[4] = 0x09;
        System.arraycopy(name, 0, ad, 5, name.length);
        return ad;
    }

    @Override
    public List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ));
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
        services.add(service);
        return services;
    }

    @Override
    public void onWrite(UUID characteristic, byte[] value, Link link) {
        if (!WRITE.equals(characteristic)) {
            return;
        }
        boolean ok = (deviceId + "|" + password).equals(new String(value, StandardCharsets.UTF_8));
        if (ok) {
            openings++;
        }
        link.notify(NOTIFY, new byte[]{(byte) (ok ? 0 : 1)});
    }

    public int openings() {
        return openings;
    }
}
