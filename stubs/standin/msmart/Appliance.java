/*
 * Stand-in for a smart appliance's Wi-Fi module, for the smart-device SDK (com.branoro.msmartsdk).
 * It runs on this machine (127.0.0.1) and answers the frames the SDK sends:
 * - LAN discovery: UDP port 6445, request type 0x92, answered with the scan record (type 0x8092).
 *   In station mode the answer is wrapped as an Sst plain packet carrying the module's UDP key id;
 *   in access-point mode it is a plain 5A5A datagram, as from a module that is not set up yet.
 * - TCP on its own port: in access-point mode plain 5A5A datagrams; in station mode the Sst key
 *   agreement first (by cloud token, or by the router's SSID and password), then AES frames.
 * - Requests: heartbeat 0x7B, write device id 0x43, data 0x20 (UART frames: basic info 0xA0,
 *   control 0x02, query 0x03), write Wi-Fi configuration 0x68, switch to station 0x81,
 *   version 0x87, firmware update 0x88 (fetched by TFTP from the phone's port 6999), reboot 0x82.
 * The appliance itself is an air conditioner with two values, power and temperature; its UART
 * body is {power, temperature} and LUA_SCRIPT is the protocol script that turns that body into
 * JSON and back.
 */
package standin.msmart;

import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Appliance implements AutoCloseable {

    public static final int DISCOVERY_PORT = 6445;
    public static final int TFTP_PORT = 6999;

    /**
     * The protocol script for this appliance (device type "AC"): jsonToData turns
     * {"control":{"power":"on"|"off","temperature":n}} into a UART control frame (hex), and a query
     * into a UART query frame; dataToJson turns a UART reply (hex, under msg.data) into
     * {"status":{"power":...,"temperature":...}}.
     */
    public static final String LUA_SCRIPT = ""
            + "local function frame(msgType, body)\n"
            + "  local bytes = {0xAA, 10 + #body, 0xAC, 0, 0, 0, 1, 0, 0, msgType}\n"
            + "  bytes[4] = bit32.bxor(bytes[2], bytes[3])\n"
            + "  for i = 1, #body do bytes[#bytes + 1] = body[i] end\n"
            + "  local sum = 0\n"
            + "  for i = 2, #bytes do sum = sum + bytes[i] end\n"
            + "  bytes[#bytes + 1] = (256 - sum % 256) % 256\n"
            + "  local hex = ''\n"
            + "  for i = 1, #bytes do hex = hex .. string.format('%02x', bytes[i]) end\n"
            + "  return hex\n"
            + "end\n"
            + "function jsonToData(json)\n"
            + "  local control = string.match(json, '\"control\"%s*:%s*(%b{})')\n"
            + "  if control == nil then return frame(0x03, {}) end\n"
            + "  local status = string.match(json, '\"status\"%s*:%s*(%b{})') or '{}'\n"
            + "  local power = string.match(control, '\"power\"%s*:%s*\"(%a+)\"') or string.match(status, '\"power\"%s*:%s*\"(%a+)\"') or 'off'\n"
            + "  local temperature = tonumber(string.match(control, '\"temperature\"%s*:%s*(%d+)') or string.match(status, '\"temperature\"%s*:%s*(%d+)') or 24)\n"
            + "  return frame(0x02, {power == 'on' and 1 or 0, temperature})\n"
            + "end\n"
            + "function dataToJson(json)\n"
            + "  local hex = string.match(json, '\"data\"%s*:%s*\"(%x+)\"')\n"
            + "  local power = tonumber(string.sub(hex, 21, 22), 16)\n"
            + "  local temperature = tonumber(string.sub(hex, 23, 24), 16)\n"
            + "  return '{\"status\":{\"power\":\"' .. (power == 1 and 'on' or 'off') .. '\",\"temperature\":' .. temperature .. '}}'\n"
            + "end\n";

    private static final byte[] SST_MARK = {(byte) 0x83, (byte) 0x70};
    /**
     * A module takes a moment to act on a request before it answers; the SDK registers for a reply
     * only after its request has gone out, so an answer faster than that would be missed.
     */
    private static final long ANSWER_DELAY_MILLIS = 100;
    private static final byte[] ZERO_IV = new byte[16];

    private final String sn;
    private final byte type;
    private final short subType;
    private final byte[] mac;
    private final byte[] secret;
    private final String firmwareName;
    private final SecureRandom random = new SecureRandom();

    private volatile byte[] deviceId;
    private volatile boolean apMode;
    private volatile String routerSsid;
    private volatile String routerPassword;
    private volatile int power;
    private volatile int temperature = 24;
    private volatile int version = 1;
    private volatile byte[] firmware;

    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final List<Socket> connections = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    /**
     * @param sn           32-character serial number
     * @param type         device type, e.g. (byte) 0xAC
     * @param subType      model number
     * @param mac          6-byte MAC
     * @param deviceId     decimal device id, or null for a module that has none yet
     * @param secret       32-byte key shared with the cloud, which makes the module's tokens
     * @param apMode       true: in access-point mode, waiting to be set up
     * @param firmwareName file name the module asks for when told to update
     */
    public Appliance(String sn, byte type, short subType, byte[] mac, String deviceId, byte[] secret,
                     boolean apMode, String firmwareName) throws IOException {
        this.sn = sn;
        this.type = type;
        this.subType = subType;
        this.mac = mac;
        this.secret = secret;
        this.apMode = apMode;
        this.firmwareName = firmwareName;
        this.deviceId = deviceId == null ? new byte[6] : idBytes(deviceId);

        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(DISCOVERY_PORT));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        daemon("appliance-udp", new Runnable() {
            @Override
            public void run() {
                serveDiscovery();
            }
        });
        daemon("appliance-tcp", new Runnable() {
            @Override
            public void run() {
                serveTcp();
            }
        });
    }

    /** The SSID of the module's own access point (type and SN, as the SDK derives it). */
    public String apSsid() {
        return Util.getSSIDFromSN(sn, type);
    }

    public String deviceId() {
        return decimalId(deviceId);
    }

    public boolean isApMode() {
        return apMode;
    }

    public String routerSsid() {
        return routerSsid;
    }

    public String routerPassword() {
        return routerPassword;
    }

    public boolean isPowerOn() {
        return power == 1;
    }

    public int temperature() {
        return temperature;
    }

    /** The last firmware image received by TFTP, or null. */
    public byte[] firmware() {
        return firmware;
    }

    @Override
    public void close() {
        closed = true;
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        dropConnections();
    }

    // ------------------------------------------------------------------ discovery

    private void serveDiscovery() {
        byte[] buffer = new byte[1024];
        while (!closed) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                WifiDatagram request = WifiDatagram.parseDataBytes(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (request == null || request.getMsgType() != 0x92) {
                    continue;
                }
                byte[] reply = datagram((short) 0x8092, request.getMsgID(), scanRecord());
                if (!apMode) {
                    reply = sstPlain(reply, udpKeyId());
                }
                udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (closed) {
                    return;
                }
            }
        }
    }

    /** The scan record, laid out as the SDK's DeviceScanResult reads it. */
    private byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ip = tcp.getInetAddress().getAddress();
        out.write(new byte[]{ip[3], ip[2], ip[1], ip[0]}, 0, 4);
        write(out, Util.intToBytes(tcp.getLocalPort()));
        write(out, Arrays.copyOf(sn.getBytes(StandardCharsets.US_ASCII), 32));
        byte[] ssid = apSsid().getBytes(StandardCharsets.US_ASCII);
        out.write(ssid.length);
        write(out, ssid);
        out.write(0x00);                        // identification: by device, no timeout
        write(out, new byte[3]);
        write(out, Util.intToBytes(0));         // UDP version 0: the 12-step set-up
        out.write(0x01);                        // protocol code
        write(out, new byte[3]);
        write(out, new byte[2]);                // manufacturer
        out.write(type);
        out.write(0);
        write(out, Util.shortToByte(subType));
        write(out, new byte[4]);
        write(out, mac);
        write(out, new byte[]{0x01, 0x00, 0x00, 0x00, 0x00, (byte) version});
        out.write(apMode ? 0 : 1);              // connected to the cloud
        out.write(4);
        out.write(connections.size());
        byte[] randomCode = new byte[16];
        random.nextBytes(randomCode);
        write(out, randomCode);
        write(out, new byte[4]);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ TCP

    private void serveTcp() {
        while (!closed) {
            try {
                final Socket socket = tcp.accept();
                connections.add(socket);
                daemon("appliance-connection", new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (apMode) {
                                servePlain(socket);
                            } else {
                                serveSst(socket);
                            }
                        } catch (IOException ignored) {
                            // the phone went away
                        } finally {
                            connections.remove(socket);
                            closeQuietly(socket);
                        }
                    }
                });
            } catch (IOException e) {
                if (closed) {
                    return;
                }
            }
        }
    }

    private void servePlain(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        while (true) {
            byte[] head = new byte[6];
            in.readFully(head);
            int length = (head[4] & 0xff) | ((head[5] & 0xff) << 8);
            byte[] frame = Arrays.copyOf(head, length);
            in.readFully(frame, 6, length - 6);
            byte[] reply = handle(WifiDatagram.parseDataBytes(frame), socket);
            if (reply != null) {
                sleep(ANSWER_DELAY_MILLIS);
                synchronized (out) {
                    out.write(reply);
                }
            }
        }
    }

    /** Key agreement, then AES frames both ways. */
    private void serveSst(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();

        byte[] head = new byte[8];
        // A phone that has no key to agree on says nothing: the module drops such a connection,
        // and the phone connects again once it has one.
        socket.setSoTimeout(1500);
        try {
            in.readFully(head);
        } catch (SocketTimeoutException e) {
            return;
        }
        byte[] first = new byte[32];
        in.readFully(first);
        byte[] k1;
        byte[] hash = new byte[32];
        socket.setSoTimeout(500);
        boolean byWifi;
        try {
            // The router-key form carries the encrypted K1 and its hash; the token form only the token.
            in.readFully(hash);
            byWifi = true;
        } catch (SocketTimeoutException e) {
            byWifi = false;
        }
        socket.setSoTimeout(0);
        if (byWifi) {
            if (routerSsid == null) {
                return;
            }
            byte[] r3 = sha256(concat((routerSsid + routerPassword).getBytes(StandardCharsets.UTF_8), mac));
            k1 = aes(Cipher.DECRYPT_MODE, r3, first);
            if (!Arrays.equals(sha256(k1), hash)) {
                return;
            }
        } else {
            k1 = aes(Cipher.DECRYPT_MODE, secret, first);
        }
        byte[] r = new byte[32];
        random.nextBytes(r);
        byte[] answer = concat(new byte[]{(byte) 0x83, 0x70, 0, 64, 0x20, 0x01, 0, 0},
                aes(Cipher.ENCRYPT_MODE, k1, r), sha256(r));
        out.write(answer);
        byte[] key = xor(k1, r);

        int sendCount = 0;
        while (true) {
            byte[] mark = new byte[4];
            in.readFully(mark);
            if (mark[0] != SST_MARK[0] || mark[1] != SST_MARK[1]) {
                return;
            }
            int total = (((mark[2] & 0xff) << 8) | (mark[3] & 0xff)) + 8;
            byte[] packet = Arrays.copyOf(mark, total);
            in.readFully(packet, 4, total - 4);
            byte[] head6 = Arrays.copyOf(packet, 6);
            byte[] plain = aes(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(packet, 6, total - 32));
            if (!Arrays.equals(sha256(concat(head6, plain)), Arrays.copyOfRange(packet, total - 32, total))) {
                return;
            }
            int pad = (head6[5] >> 4) & 0x0f;
            byte[] message = Arrays.copyOfRange(plain, 2, plain.length - pad);
            byte[] reply = handle(WifiDatagram.parseDataBytes(message), socket);
            if (reply != null) {
                sleep(ANSWER_DELAY_MILLIS);
                sendCount = (sendCount + 1) % 65535;
                synchronized (out) {
                    out.write(sstData(key, sendCount, reply));
                }
            }
        }
    }

    /** One Sst data frame from the module (command 3): count and message, padded, encrypted, hashed. */
    private static byte[] sstData(byte[] key, int count, byte[] message) throws IOException {
        int pad = (16 - (message.length + 2) % 16) % 16;
        byte[] plain = new byte[message.length + 2 + pad];
        plain[0] = (byte) (count >> 8);
        plain[1] = (byte) count;
        System.arraycopy(message, 0, plain, 2, message.length);
        int lengthAfterHeader = 6 + plain.length + 32 - 8;
        byte[] head = {(byte) 0x83, 0x70, (byte) (lengthAfterHeader >> 8), (byte) lengthAfterHeader,
                0x20, (byte) ((pad << 4) | 0x03)};
        return concat(head, aes(Cipher.ENCRYPT_MODE, key, plain), sha256(concat(head, plain)));
    }

    // ------------------------------------------------------------------ requests

    private byte[] handle(WifiDatagram request, Socket socket) throws IOException {
        if (request == null) {
            return null;
        }
        int msgId = request.getMsgID();
        byte[] body = request.getBody();
        switch (request.getMsgType()) {
            case 0x7B:                          // heartbeat
                return datagram((short) 0x807B, msgId, new byte[]{0});
            case 0x43:                          // write device id
                deviceId = Arrays.copyOfRange(body, 32, 38);
                return datagram((short) 0x8043, msgId, deviceId);
            case 0x20:                          // UART frame for the appliance
                return datagram((short) 0x8020, msgId, uart(UartDatagram.fromDataBytes(body)));
            case 0x68: {                        // write Wi-Fi configuration
                int ssidLength = body[1] & 0xff;
                int passwordLength = body[2] & 0xff;
                routerSsid = new String(body, 3, ssidLength, StandardCharsets.UTF_8);
                routerPassword = new String(body, 3 + ssidLength, passwordLength, StandardCharsets.UTF_8);
                return datagram((short) 0x8068, msgId, new byte[]{0});
            }
            case (short) 0x81:                  // switch to station mode, after answering
                daemon("appliance-switch", new Runnable() {
                    @Override
                    public void run() {
                        sleep(300);
                        apMode = false;
                        dropConnections();
                    }
                });
                return datagram((short) 0x8081, msgId, new byte[]{0x02});
            case (short) 0x87:                  // version, BCD
                byte[] versionBody = new byte[20];
                versionBody[0] = 0x01;
                versionBody[1] = 0x01;
                versionBody[3] = (byte) version;
                versionBody[4] = 0x24;
                versionBody[5] = 0x10;
                return datagram((short) 0x8087, msgId, versionBody);
            case (short) 0x88:                  // firmware update by TFTP from the phone
                return datagram((short) 0x8088, msgId, new byte[]{fetchFirmware(socket.getInetAddress())});
            case (short) 0x82:                  // reboot
                return datagram((short) 0x8082, msgId, new byte[]{0});
            default:
                return null;
        }
    }

    private byte[] uart(UartDatagram frame) {
        if (frame == null) {
            return null;
        }
        byte[] body;
        switch (frame.getMsgType()) {
            case UartDatagram.MSG_TYPE_BASIC_INFO_QUERY:
                byte[] subtype = Util.shortToByte(subType);
                body = new byte[19];
                body[1] = type;
                body[2] = subtype[0];
                body[3] = subtype[1];
                break;
            case UartDatagram.MSG_TYPE_DEV_CONTROL:
                power = frame.getBody()[0];
                temperature = frame.getBody()[1];
                body = new byte[]{(byte) power, (byte) temperature};
                break;
            case UartDatagram.MSG_TYPE_DEV_QUERY:
                body = new byte[]{(byte) power, (byte) temperature};
                break;
            default:
                return null;
        }
        return UartDatagram.encodeDataBytes(body, frame.getMsgType(), type, frame.getMsgID()).getRawDataBytes();
    }

    /** TFTP read request for the firmware (RFC 1350, octet mode); returns the OTA status byte. */
    private byte fetchFirmware(InetAddress phone) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(2000);
            byte[] name = firmwareName.getBytes(StandardCharsets.US_ASCII);
            byte[] rrq = concat(new byte[]{0, 1}, name, new byte[]{0}, "octet".getBytes(StandardCharsets.US_ASCII), new byte[]{0});
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            byte[] buffer = new byte[516];
            int expected = 1;
            int tries = 0;
            DatagramPacket request = new DatagramPacket(rrq, rrq.length, phone, TFTP_PORT);
            socket.send(request);
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    if (++tries > 5) {
                        return 104;             // TFTP timeout
                    }
                    if (expected == 1) {
                        socket.send(request);   // the phone's server may not be up yet
                    }
                    continue;
                }
                tries = 0;
                byte[] data = packet.getData();
                if (data[1] == 5) {
                    return (byte) (data[3] == 1 ? 101 : 102);   // not found / download error
                }
                int block = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
                byte[] ack = {0, 4, data[2], data[3]};
                socket.send(new DatagramPacket(ack, ack.length, packet.getSocketAddress()));
                if (block != expected) {
                    continue;
                }
                image.write(data, 4, packet.getLength() - 4);
                expected++;
                if (packet.getLength() - 4 < 512) {
                    break;
                }
            }
            firmware = image.toByteArray();
            version++;
            return 0;
        } catch (IOException e) {
            return 102;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    // ------------------------------------------------------------------ frames and keys

    private byte[] datagram(short msgType, int msgId, byte[] body) {
        return WifiDatagram.buildDatagram(body, msgType, msgId, decimalId(deviceId), true, true).toBytes();
    }

    /** An Sst packet in plain mode (command 0x0F): header, message, then the module's UDP key id. */
    private static byte[] sstPlain(byte[] message, byte[] udpId) {
        int length = message.length + udpId.length;
        byte[] head = {(byte) 0x83, 0x70, (byte) (length >> 8), (byte) length, 0x20, 0x0F, 0, 0};
        return concat(head, message, udpId);
    }

    /** The key id the SDK derives from the device id: SHA-256 of the id bytes, halves XORed. */
    private byte[] udpKeyId() {
        byte[] hash = sha256(Util.hexStringToBytes(Util.decToHexString(decimalId(deviceId))));
        return xor(Arrays.copyOf(hash, 16), Arrays.copyOfRange(hash, 16, 32));
    }

    private static String decimalId(byte[] id) {
        return Util.hexToDecString(Util.bytesToHexString(id));
    }

    private static byte[] idBytes(String decimalId) {
        return Arrays.copyOf(Util.hexStringToBytes(Util.decToHexString(decimalId)), 6);
    }

    static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(ZERO_IV));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            write(out, part);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    private void dropConnections() {
        for (Socket socket : connections) {
            closeQuietly(socket);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    private static void daemon(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** The token the cloud hands out for this module: K1 encrypted with the module's secret. */
    public static byte[] token(byte[] secret, byte[] k1) {
        return aes(Cipher.ENCRYPT_MODE, secret, k1);
    }
}
