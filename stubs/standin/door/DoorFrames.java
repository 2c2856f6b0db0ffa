/*
 * Stand-in door devices (see README, "Stand-ins"): the open frames the doors accept. They are the
 * frames the door SDK (com.raltero.open.door.impl.door) sends: "OPEN0001|" followed by the hex of
 * MD5("OPEN0001|" + hex(MD5(id + "|" + secret))) for the classic Bluetooth and new Wi-Fi doors,
 * and "OPEN0001|" + hex(MD5(ssid + "|" + deviceId)) for the device-type-2 Wi-Fi door.
 */
package standin.door;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DoorFrames {

    private DoorFrames() {
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The frame of the classic Bluetooth door (id = user id) and the new Wi-Fi door (id = ssid). */
    public static String chained(String id, String secret) {
        return "OPEN0001|" + hex(md5("OPEN0001|" + hex(md5(id + "|" + secret))));
    }

    /** The frame of the device-type-2 Wi-Fi door. */
    public static String plain(String ssid, String deviceId) {
        return "OPEN0001|" + hex(md5(ssid + "|" + deviceId));
    }
}
