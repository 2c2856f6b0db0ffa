package standin.im;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in IM server (see ImServer): one client connection, framed as the IM SDK frames it, a
 * 4-byte big-endian length and that many bytes of UTF-8 JSON.
 */
class Frames {
    final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    volatile String user;
    volatile boolean closed;

    Frames(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
    }

    JsonObject read() throws IOException {
        int length = in.readInt();
        if (length < 0 || length > 32 * 1024 * 1024) {
            throw new IOException("bad frame length " + length);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    synchronized void write(JsonObject frame) {
        if (closed) {
            return;
        }
        byte[] body = frame.toString().getBytes(StandardCharsets.UTF_8);
        try {
            out.write(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
