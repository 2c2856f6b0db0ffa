package com.branoro.other.sncode.socket;

import java.nio.charset.StandardCharsets;

/**
 * The packets of the device set-up over the device's Wi-Fi access point: write the serial number
 * (SN), read it back, restart. A frame is: header (0xAA, or 0xAB for a stamp device), type (1
 * write, 2 read, 3 restart), length, the SN in ASCII, and a checksum (the sum of the bytes before
 * it, low 8 bits). The device answers with a frame of the same form carrying its SN.
 */
public class PacketFactory {
    static final int TYPE_WRITE = 1, TYPE_READ = 2, TYPE_RESTART = 3;
    private static final int HEADER = 0xAA, HEADER_STAMP = 0xAB;

    private static boolean stamp;

    /** A frame's content. */
    public static class Packet {
        private final int type;
        private final String snCode;

        Packet(int type, String snCode) {
            this.type = type;
            this.snCode = snCode;
        }

        public int getType() {
            return type;
        }

        public String getSnCode() {
            return snCode;
        }

        /** The frame's bytes. */
        public byte[] toBytes() {
            byte[] sn = snCode.getBytes(StandardCharsets.US_ASCII);
            byte[] frame = new byte[sn.length + 4];
            frame[0] = (byte) (stamp ? HEADER_STAMP : HEADER);
            frame[1] = (byte) type;
            frame[2] = (byte) sn.length;
            System.arraycopy(sn, 0, frame, 3, sn.length);
            frame[frame.length - 1] = checksum(frame, frame.length - 1);
            return frame;
        }
    }

    /** Whether the device is a stamp device (its own frame header). */
    public static void init(boolean isStamp) {
        stamp = isStamp;
    }

    /** An SN is 22 or 32 letters and digits. */
    public static boolean checkSnValue(String sn) {
        return sn != null && (sn.length() == 22 || sn.length() == 32) && sn.matches("[0-9A-Za-z]+");
    }

    /** Writes the SN (write true) or asks the device for it (write false). */
    public static Packet createPacketForTransmit(String sn, boolean write) {
        return new Packet(write ? TYPE_WRITE : TYPE_READ, sn);
    }

    public static Packet createPacketForRestart(String sn) {
        return new Packet(TYPE_RESTART, sn);
    }

    public static boolean isMessageTypeRestart(Packet packet) {
        return packet != null && packet.getType() == TYPE_RESTART;
    }

    static byte checksum(byte[] bytes, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (byte) sum;
    }

    /** The packet of a whole frame, or null when it is not one. */
    static Packet parse(byte[] frame) {
        if (frame.length < 4 || ((frame[0] & 0xFF) != HEADER && (frame[0] & 0xFF) != HEADER_STAMP)
                || (frame[2] & 0xFF) != frame.length - 4 || checksum(frame, frame.length - 1) != frame[frame.length - 1]) {
            return null;
        }
        return new Packet(frame[1], new String(frame, 3, frame.length - 4, StandardCharsets.US_ASCII));
    }
}
