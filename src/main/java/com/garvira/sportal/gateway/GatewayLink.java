package com.garvira.sportal.gateway;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Frames over a connection to the gateway (through the core library's relay): a 12-byte header
 * (tag, length of the payload plus 4, reserved) and the payload. TAG_CONTROL frames carry JSON;
 * TAG_PACKET frames carry IP packets of the tunnel.
 */
public class GatewayLink {
    public static final int TAG_CONTROL = 0x01000001;
    public static final int TAG_PACKET = 0x0100000A;

    private final Socket mSocket;

    public GatewayLink(Socket socket) {
        mSocket = socket;
    }

    public void send(int tag, byte[] payload) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(12 + payload.length);
        buf.putInt(tag).putInt(payload.length + 4).putInt(0).put(payload);
        OutputStream out = mSocket.getOutputStream();
        out.write(buf.array());
        out.flush();
    }

    /** The payload of the next frame, which must carry tag. */
    public byte[] recv(int tag) throws IOException {
        DataInputStream in = new DataInputStream(mSocket.getInputStream());
        int got = in.readInt();
        int len = in.readInt() - 4;
        in.readInt();
        if (got != tag || len < 0) {
            throw new IOException(String.format("unexpected frame tag=0x%08X len=%d", got, len));
        }
        byte[] payload = new byte[len];
        in.readFully(payload);
        return payload;
    }

    /**
     * The SM (state cipher) variant a cipher suite name selects: 1 SM1, 2 SM2, 3 SM3, 4 SM4
     * (the SSL_FLAG_SMX_* values), 0 for a suite without one. "RSA-SM4-SHA1" gives 4.
     */
    public static int getSSLSMXVersion(String cipher) {
        String c = cipher == null ? "" : cipher.toUpperCase();
        if (c.contains("SM4")) return 4;
        if (c.contains("SM1")) return 1;
        if (c.contains("SM2")) return 2;
        if (c.contains("SM3")) return 3;
        return 0;
    }
}
