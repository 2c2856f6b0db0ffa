/*
 * Decodes a device version reply from the body of a WifiDatagram into five fields, each holding a
 * BCD-decoded value rather than the raw byte. The datagram override hands the body to the static
 * parser. The parser fills a fresh instance, or returns null when the body is null or too short.
 * toString appends the five fields to the parent's text.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class DeviceVersionResult extends DeviceDataResult {
    /**
     * The parser rejects bodies shorter than this, although it reads only the first six bytes.
     */
    public static final int LENGTH_ALL = 20;

    private byte functionCode;
    private short hardwareAndProtocol;
    private byte version;
    private byte year;
    private byte week;

    public byte getFunctionCode() {
        return functionCode;
    }

    public short getHardwareAndProtocol() {
        return hardwareAndProtocol;
    }

    public byte getVersion() {
        return version;
    }

    public byte getYear() {
        return year;
    }

    public byte getWeek() {
        return week;
    }

    public static DeviceVersionResult parseDataBytes(byte[] bytes) {
        DeviceVersionResult result = null;
        if (bytes != null && bytes.length >= LENGTH_ALL) {
            result = new DeviceVersionResult();
            result.functionCode = bcd2int(bytes[0]);
            // Two BCD bytes make one four-digit number: bytes 0x12 and 0x34 give 12 * 100 + 34 =
            // 1234.
            result.hardwareAndProtocol = (short) (bcd2int(bytes[1]) * 100
                    + bcd2int(bytes[2]));
            result.version = bcd2int(bytes[3]);

            result.year = bcd2int(bytes[4]);
            result.week = bcd2int(bytes[5]);
        }
        return result;
    }

    private static byte bcd2int(byte b) {
        byte c = b;
        // The high nibble is the tens digit and the low nibble the units, so 0x21 becomes 2 * 10 +
        // 1 = 21.
        return (byte) (((c & 0xF0) >> 4) * 10 + (c & 0xF));
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram datagram) {
        return parseDataBytes(datagram.getBody());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(" functionCode: ").append(String.valueOf(functionCode));
        sb.append(" hardwareAndProtocol: ")
                .append(String.valueOf(hardwareAndProtocol));
        sb.append(" version: ").append(String.valueOf(version));
        sb.append(" year: ").append(String.valueOf(year));
        sb.append(" week: ").append(String.valueOf(week));
        return super.toString() + sb.toString();
    }

}
