/*
 * Stand-in for a BLE door lock of the kind the lock SDK (com.dranoto, app.ble) drives. It
 * advertises manufacturer data "LO" + type + firmware + device id (big-endian) + MAC, and speaks
 * one of the two protocol generations:
 * - firmware 0x20: frames 55 cmd len data xor (xor over cmd..data) written to 0x2561 in 20-byte
 *   pieces and answered on 0x2562: A0 (command result), A2 (device id), A3 (five 12-byte open
 *   records); plus TI OAD (f000ffc1 identify, f000ffc2 blocks) for firmware images.
 * - firmware 0x14: the key written raw to 0x2561, answered on 0x2564 with 0x55 (opened) or 0x5F.
 * It keeps its key, settings, black list, open records and a received firmware image.
 */
package standin.door;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class IKeyLock implements GattDevice {

    public static final int FW_V1 = 0x14;
    public static final int FW_V2 = 0x20;

    public static final UUID SERVICE_MAIN = uuid16(0x2560);
    public static final UUID CHAR_1 = uuid16(0x2561);
    public static final UUID CHAR_2 = uuid16(0x2562);
    public static final UUID CHAR_3 = uuid16(0x2563);
    public static final UUID CHAR_4 = uuid16(0x2564);
    public static final UUID CHAR_5 = uuid16(0x2565);
    public static final UUID SERVICE_OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID OAD_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    private static final UUID CLIENT_CONFIG = uuid16(0x2902);

    /** A card tap the lock remembers: card id, local time in seconds (UTC+8), opened or not. */
    public static final class Record {
        final int cardId;
        final int localSeconds;
        final boolean opened;

        public Record(int cardId, int localSeconds, boolean opened) {
            this.cardId = cardId;
            this.localSeconds = localSeconds;
            this.opened = opened;
        }
    }

    private final String address;
    private final int type;
    private final int firmware;
    private final int deviceId;
    private volatile String key;
    private final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());
    private final List<Integer> blackList = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<Integer> commands = Collections.synchronizedList(new ArrayList<Integer>());
    private volatile int openings = 0;
    private volatile String time;

    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private int frameLength = 0;

    private volatile int imageVersion = 0;
    private volatile int imageWords = 0;
    private volatile byte[] image = new byte[0];
    private volatile int blocksReceived = 0;

    public IKeyLock(String address, int type, int firmware, int deviceId, String key) {
        this.address = address;
        this.type = type;
        this.firmware = firmware;
        this.deviceId = deviceId;
        this.key = key;
    }

    static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    public void addRecord(Record record) {
        records.add(record);
    }

    @Override
    public String address() {
        return address;
    }

    @Override
    public byte[] advertisement() {
        byte[] ad = new byte[23];
        ad[0] = 2;
        ad[1] = 0x01;
        ad[2] = 0x06;
        ad[3] = 3;
        ad[4] = 0x03;
        ad[5] = 0x60;
        ad[6] = 0x25;
        ad[7] = 15;
        ad[8] = (byte) 0xFF;
        ad[9] = 'L';
        ad[10] = 'O';
        ad[11] = (byte) type;
        ad[12] = (byte) firmware;
        ad[13] = (byte) (deviceId >> 24);
        ad[14] = (byte) (deviceId >> 16);
        ad[15] = (byte) (deviceId >> 8);
        ad[16] = (byte) deviceId;
        String[] mac = address.split(":");
        for (int i = 0; i < 6; i++) {
            ad[17 + i] = (byte) Integer.parseInt(mac[i], 16);
        }
        return ad;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        return new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    @Override
    public List<BluetoothGattService> services() {
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ;
        BluetoothGattService main = new BluetoothGattService(SERVICE_MAIN, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
        services.add(main);
        if (firmware == FW_V1) {
            main.addCharacteristic(characteristic(CHAR_1, write));
            main.addCharacteristic(characteristic(CHAR_2, write | BluetoothGattCharacteristic.PROPERTY_READ));
            main.addCharacteristic(characteristic(CHAR_3, write));
            main.addCharacteristic(characteristic(CHAR_4, notify));
            main.addCharacteristic(characteristic(CHAR_5, write));
            return services;
        }
        main.addCharacteristic(characteristic(CHAR_1, write));
        main.addCharacteristic(characteristic(CHAR_2, notify));
        main.addCharacteristic(characteristic(CHAR_3, write));
        BluetoothGattService oad = new BluetoothGattService(SERVICE_OAD, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic identify = characteristic(OAD_IDENTIFY, write | notify);
        identify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        oad.addCharacteristic(identify);
        oad.addCharacteristic(characteristic(OAD_BLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        services.add(oad);
        return services;
    }

    @Override
    public synchronized void onWrite(UUID characteristic, byte[] value, Link link) {
        if (firmware == FW_V1) {
            onWriteV1(characteristic, value, link);
        } else if (CHAR_1.equals(characteristic)) {
            collect(value, link);
        } else if (OAD_IDENTIFY.equals(characteristic)) {
            onIdentify(value, link);
        } else if (OAD_BLOCK.equals(characteristic)) {
            onBlock(value);
        }
    }

    private void onWriteV1(UUID characteristic, byte[] value, Link link) {
        String text = new String(value, StandardCharsets.ISO_8859_1);
        if (CHAR_1.equals(characteristic)) {
            boolean ok = text.equals(key);
            if (ok) {
                openings++;
            }
            link.notify(CHAR_4, new byte[]{(byte) (ok ? 0x55 : 0x5F)});
        } else if (CHAR_3.equals(characteristic)) {
            key = text;
            link.notify(CHAR_4, new byte[]{0x65});
        }
    }

    /** Gathers the 20-byte pieces of one frame, then answers it. */
    private void collect(byte[] piece, Link link) {
        if (frameLength == 0) {
            if (piece.length < 3 || piece[0] != 0x55) {
                return;
            }
            frameLength = piece[2] == 0 ? 5 : (piece[2] & 0xFF) + 4;
            frame.reset();
        }
        int take = Math.min(piece.length, frameLength - frame.size());
        frame.write(piece, 0, take);
        if (frame.size() < frameLength) {
            return;
        }
        byte[] whole = frame.toByteArray();
        frameLength = 0;
        frame.reset();
        byte checksum = whole[1];
        for (int i = 2; i < whole.length - 1; i++) {
            checksum ^= whole[i];
        }
        if (checksum != whole[whole.length - 1]) {
            return;
        }
        int command = whole[1] & 0xFF;
        byte[] data = whole[2] == 0 ? new byte[0] : Arrays.copyOfRange(whole, 3, 3 + whole[2]);
        commands.add(command);
        answer(command, data, link);
    }

    private void answer(int command, byte[] data, Link link) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        switch (command) {
            case 0x81:
                boolean ok = text.equals(key);
                if (ok) {
                    openings++;
                }
                send(link, 0xA0, new byte[]{(byte) 0x81, (byte) (ok ? 0 : 1)});
                break;
            case 0x84:
                send(link, 0xA0, new byte[]{(byte) 0x84, '5'});
                break;
            case 0x85:
                key = text;
                send(link, 0xA0, new byte[]{(byte) 0x85, 0});
                break;
            case 0x8a:
                send(link, 0xA2, new byte[]{(byte) (deviceId >> 24), (byte) (deviceId >> 16), (byte) (deviceId >> 8), (byte) deviceId});
                break;
            case 0x8d:
                time = text;
                send(link, 0xA0, new byte[]{(byte) 0x8d, 0});
                break;
            case 0x8f:
                for (int i = 0; i + 3 < data.length; i += 4) {
                    blackList.add(((data[i] & 0xFF) << 24) | ((data[i + 1] & 0xFF) << 16) | ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF));
                }
                send(link, 0xA0, new byte[]{(byte) 0x8f, 0});
                break;
            case 0x90:
                blackList.clear();
                send(link, 0xA0, new byte[]{(byte) 0x90, 0});
                break;
            case 0x88:
                sendRecords(link);
                link.disconnect();
                break;
            default:
                send(link, 0xA0, new byte[]{(byte) command, 0});
                break;
        }
    }

    /** Five records of 12 bytes: card id and time little-endian, result (1 opened, 0 refused,
     * 2 empty slot), two spare bytes, xor of the first eleven. Records sent are forgotten. */
    private void sendRecords(Link link) {
        byte[] payload = new byte[60];
        for (int n = 0; n < 5; n++) {
            Record record = records.isEmpty() ? null : records.remove(0);
            int card = record == null ? 0 : record.cardId;
            int seconds = record == null ? 0 : record.localSeconds;
            int base = n * 12;
            for (int i = 0; i < 4; i++) {
                payload[base + i] = (byte) (card >> (8 * i));
                payload[base + 4 + i] = (byte) (seconds >> (8 * i));
            }
            payload[base + 8] = (byte) (record == null ? 2 : (record.opened ? 1 : 0));
            byte xor = payload[base];
            for (int i = 1; i < 11; i++) {
                xor ^= payload[base + i];
            }
            payload[base + 11] = xor;
        }
        send(link, 0xA3, payload);
    }

    private static void send(Link link, int command, byte[] data) {
        byte[] out = new byte[data.length + 4];
        out[0] = 0x55;
        out[1] = (byte) command;
        out[2] = (byte) data.length;
        System.arraycopy(data, 0, out, 3, data.length);
        byte checksum = out[1];
        for (int i = 2; i < out.length - 1; i++) {
            checksum ^= out[i];
        }
        out[out.length - 1] = checksum;
        for (int pos = 0; pos < out.length; pos += 20) {
            link.notify(CHAR_2, Arrays.copyOfRange(out, pos, Math.min(out.length, pos + 20)));
        }
    }

    private void onIdentify(byte[] value, Link link) {
        if (value.length >= 8) {
            imageVersion = (value[0] & 0xFF) | ((value[1] & 0xFF) << 8);
            imageWords = (value[2] & 0xFF) | ((value[3] & 0xFF) << 8);
            image = new byte[imageWords * 4];
            blocksReceived = 0;
        } else {
            link.notify(OAD_IDENTIFY, new byte[]{(byte) imageVersion, (byte) (imageVersion >> 8),
                    (byte) imageWords, (byte) (imageWords >> 8)});
        }
    }

    private void onBlock(byte[] value) {
        int index = (value[0] & 0xFF) | ((value[1] & 0xFF) << 8);
        int offset = index * 16;
        if (offset + 16 <= image.length) {
            System.arraycopy(value, 2, image, offset, 16);
            blocksReceived++;
        }
    }

    public int openings() {
        return openings;
    }

    public String key() {
        return key;
    }

    public String time() {
        return time;
    }

    public List<Integer> blackList() {
        return new ArrayList<Integer>(blackList);
    }

    public List<Integer> commands() {
        return new ArrayList<Integer>(commands);
    }

    public byte[] image() {
        return image;
    }

    public int blocksReceived() {
        return blocksReceived;
    }
}
