package com.branoro.other.sncode.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP connection to the device being set up: opened, written and read on its own thread; the
 * connection and each packet sent or received are reported on the looper it was given.
 */
public class ConnectManger extends HandlerThread {
    private final Handler callbacks;
    private Handler worker;
    private Socket socket;
    private OnConnectionLinstener connectionLinstener;
    private OnPacketLinstener packetLinstener;

    public ConnectManger(Looper callbackLooper) {
        super("sn-connect");
        callbacks = new Handler(callbackLooper);
    }

    @Override
    protected void onLooperPrepared() {
        synchronized (this) {
            worker = new Handler(getLooper());
            notifyAll();
        }
    }

    private synchronized Handler worker() {
        while (worker == null && isAlive()) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return worker;
    }

    public void setOnConnectionLinstener(OnConnectionLinstener linstener) {
        connectionLinstener = linstener;
    }

    public void setOnPacketLinstener(OnPacketLinstener linstener) {
        packetLinstener = linstener;
    }

    /** Connects to the device (closing an earlier connection); onConnected follows. */
    public void open(final String host, final int port) {
        Handler handler = worker();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeSocket();
                try {
                    final Socket s = new Socket();
                    s.connect(new InetSocketAddress(host, port), 5000);
                    socket = s;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            read(s);
                        }
                    }, "sn-read").start();
                    callbacks.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionLinstener != null) {
                                connectionLinstener.onConnected();
                            }
                        }
                    });
                } catch (IOException e) {
                    closeSocket();
                }
            }
        });
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (!s.isClosed()) {
                int header = in.read();
                if (header < 0) {
                    return;
                }
                int type = in.read();
                int length = in.read();
                if (type < 0 || length < 0) {
                    return;
                }
                byte[] frame = new byte[length + 4];
                frame[0] = (byte) header;
                frame[1] = (byte) type;
                frame[2] = (byte) length;
                in.readFully(frame, 3, length + 1);
                final PacketFactory.Packet packet = PacketFactory.parse(frame);
                if (packet != null) {
                    callbacks.post(new Runnable() {
                        @Override
                        public void run() {
                            if (packetLinstener != null) {
                                packetLinstener.onRecevie(packet);
                            }
                        }
                    });
                }
            }
        } catch (IOException e) {
            // the connection ended
        }
    }

    /** Sends a packet; onSend follows once it is written. */
    public void send(final PacketFactory.Packet packet) {
        Handler handler = worker();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (socket == null) {
                    return;
                }
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(packet.toBytes());
                    out.flush();
                    callbacks.post(new Runnable() {
                        @Override
                        public void run() {
                            if (packetLinstener != null) {
                                packetLinstener.onSend(packet);
                            }
                        }
                    });
                } catch (IOException e) {
                    closeSocket();
                }
            }
        });
    }

    public void close() {
        Handler handler = worker();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    closeSocket();
                }
            });
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }

    @Override
    public boolean quit() {
        closeSocket();
        return super.quit();
    }
}
