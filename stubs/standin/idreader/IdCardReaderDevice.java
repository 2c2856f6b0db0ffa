/*
 * Stand-in for the Bluetooth ID-card reader that com.Evtator.iDRBtLib.iDRBtDev talks to (a device
 * no one can have here): it answers the frames iDRBtDev sends over the reader's serial link, with
 * one second-generation ID card on it.
 * - SAM frames: AA AA AA 96 69, length (2 bytes, big-endian, payload plus checksum), payload, XOR
 *   checksum of length and payload. Commands (cmd, param): 11 FF SAM status, 12 FF SAM id,
 *   20 01 find card, 20 02 select card, 30 01 read text and photo, 30 10 the same with
 *   fingerprint, 30 05 card serial, 30 03 extra address; the answer starts 00 00 and a status
 *   byte (90 ok, 9F card found, 80 no card).
 * - Type-A reports: 64 bytes, 55 AA, length, data, XOR checksum; it answers the version query
 *   (30 FF, reader model 18 14) and reports no type-A card (71) to the card commands.
 * It answers each frame as soon as the host has written it (fromHost, toHost), and skips bytes that
 * start no frame (iDRBtDev sends the read command in a 16-byte buffer, zeros past its frame). The card's text is the fixed-length UTF-16LE record iDRBtDev.decodeBaseMsg reads; its photo is
 * opaque WLT bytes (see the com.precision.utils.Utils stand-in).
 */
package standin.idreader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class IdCardReaderDevice {
    private final String name, gender, nation, birthday, address, id, agency, start, end;
    private boolean cardPresent = true;


    /** gender "1" male, "2" female; nation a two-digit code ("01"); dates YYYYMMDD. */
    public IdCardReaderDevice(String name, String gender, String nation, String birthday, String address,
                              String id, String agency, String start, String end) {
        this.name = name;
        this.gender = gender;
        this.nation = nation;
        this.birthday = birthday;
        this.address = address;
        this.id = id;
        this.agency = agency;
        this.start = start;
        this.end = end;
    }

    public void setCardPresent(boolean present) {
        cardPresent = present;
    }

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream answers = new ByteArrayOutputStream();
    private int answered = 0;

    /** Where the host writes: each complete frame is answered at once. */
    public OutputStream fromHost() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                received.write(b);
                handle();
            }
        };
    }

    /** Where the host reads the answers. */
    public InputStream toHost() {
        return new InputStream() {
            @Override
            public synchronized int available() {
                return answers.size() - answered;
            }

            @Override
            public synchronized int read() {
                return available() > 0 ? answers.toByteArray()[answered++] & 0xFF : -1;
            }

            @Override
            public synchronized int read(byte[] b, int off, int len) {
                int n = Math.min(len, available());
                if (n <= 0) return len == 0 ? 0 : -1;
                System.arraycopy(answers.toByteArray(), answered, b, off, n);
                answered += n;
                return n;
            }
        };
    }

    /** Answers the frame in received once it is complete. */
    private void handle() throws IOException {
        byte[] f = received.toByteArray();
        if ((f[0] & 0xFF) != 0x55 && (f[0] & 0xFF) != 0xAA) {
            received.reset();
            return;
        }
        if (f.length < 2) return;
        if ((f[0] & 0xFF) == 0x55 && (f[1] & 0xFF) == 0xAA) {
            if (f.length < 64) return;
            typeA(f[3] & 0xFF, answers);
        } else if ((f[0] & 0xFF) == 0xAA && (f[1] & 0xFF) == 0xAA) {
            if (f.length < 7) return;
            if ((f[5] & 0xFF) == 0xC0) {                       // beep / LED: C0 FF flags checksum
                if (f.length < 9) return;
            } else {
                int len = ((f[5] & 0xFF) << 8) | (f[6] & 0xFF);   // cmd, param, checksum
                if (f.length < 7 + len) return;
                sam(f[7] & 0xFF, f[8] & 0xFF, answers);
            }
        }
        received.reset();
    }

    private void typeA(int cmd, OutputStream out) throws IOException {
        byte[] data = (cmd == 0x30 || cmd == 0x83) ? new byte[]{0x30, (byte) 0xFF, 0x18, 0x14, 0x01}
                : new byte[]{0x71, (byte) 0xFF};
        byte[] report = new byte[64];
        report[0] = 0x55;
        report[1] = (byte) 0xAA;
        report[2] = (byte) (data.length + 1);
        System.arraycopy(data, 0, report, 3, data.length);
        report[3 + data.length] = xor(report, 0, 3 + data.length);
        out.write(report);
        out.flush();
    }

    private void sam(int cmd, int param, OutputStream out) throws IOException {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(0);
        p.write(0);
        if (cmd == 0x11) {
            p.write(0x90);
        } else if (cmd == 0x12) {
            p.write(0x90);
            p.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                    .putShort((short) 5).putShort((short) 1).putInt(20180101).putInt(1234567).putInt(7654321).array());
        } else if (!cardPresent) {
            p.write(0x80);
        } else if (cmd == 0x20 && param == 0x01) {
            p.write(0x9F);
            p.write(new byte[4]);
        } else if (cmd == 0x20 && param == 0x02) {
            p.write(0x90);
            p.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        } else if (cmd == 0x30 && (param == 0x01 || param == 0x10)) {
            byte[] text = text();
            byte[] photo = new byte[1024];
            p.write(0x90);
            p.write(ByteBuffer.allocate(param == 0x10 ? 6 : 4).putShort((short) text.length)
                    .putShort((short) photo.length).array(), 0, 4);
            if (param == 0x10) p.write(new byte[]{0, 0});  // no fingerprint on this card
            p.write(text);
            p.write(photo);
        } else if (cmd == 0x30 && param == 0x05) {
            p.write(0x90);
            p.write(new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88});
        } else {
            p.write(0x90);
        }
        byte[] payload = p.toByteArray();
        byte[] frame = new byte[5 + 2 + payload.length + 1];
        System.arraycopy(new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69}, 0, frame, 0, 5);
        frame[5] = (byte) ((payload.length + 1) >> 8);
        frame[6] = (byte) (payload.length + 1);
        System.arraycopy(payload, 0, frame, 7, payload.length);
        frame[frame.length - 1] = xor(frame, 5, 2 + payload.length);
        out.write(frame);
        out.flush();
    }

    /** The 256-byte text record: fixed-length fields, UTF-16LE, padded with spaces. */
    private byte[] text() {
        String rec = pad(name, 15) + pad(gender, 1) + pad(nation, 2) + pad(birthday, 8) + pad(address, 35)
                + pad(id, 18) + pad(agency, 15) + pad(start, 8) + pad(end, 8) + pad("", 18);
        return rec.getBytes(StandardCharsets.UTF_16LE);
    }

    private static String pad(String s, int len) {
        StringBuilder b = new StringBuilder(s.length() > len ? s.substring(0, len) : s);
        while (b.length() < len) b.append(' ');
        return b.toString();
    }

    private static byte xor(byte[] b, int off, int len) {
        byte x = 0;
        for (int i = 0; i < len; i++) x ^= b[off + i];
        return x;
    }
}
