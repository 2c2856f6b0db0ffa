/*
 * Stand-in for a Wi-Fi door: it listens for UDP open frames on the given address and port,
 * answers "opok" to the frame that opens it and "fail" to anything else, and counts its openings.
 */
package standin.door;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class UdpDoorDevice implements AutoCloseable {

    private final String openFrame;
    private final DatagramSocket socket;
    private final AtomicInteger openings = new AtomicInteger();
    private final Thread thread;

    private UdpDoorDevice(String openFrame, InetAddress address, int port) throws SocketException {
        this.openFrame = openFrame;
        this.socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, port));
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "wifi-door");
        thread.setDaemon(true);
        thread.start();
    }

    /** The new Wi-Fi door: its SSID and the door key. */
    public static UdpDoorDevice newUhome(String ssid, String key, InetAddress address, int port) throws SocketException {
        return new UdpDoorDevice(DoorFrames.chained(ssid, key), address, port);
    }

    /** The device-type-2 Wi-Fi door: its SSID and device id. */
    public static UdpDoorDevice qinlin(String ssid, String deviceId, InetAddress address, int port) throws SocketException {
        return new UdpDoorDevice(DoorFrames.plain(ssid, deviceId), address, port);
    }

    private void serve() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String frame = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
                boolean open = openFrame.equals(frame);
                if (open) {
                    openings.incrementAndGet();
                }
                byte[] answer = (open ? "opok" : "fail").getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    public int openings() {
        return openings.get();
    }

    @Override
    public void close() {
        socket.close();
    }
}
