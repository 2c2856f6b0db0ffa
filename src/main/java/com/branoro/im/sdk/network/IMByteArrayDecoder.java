package com.branoro.im.sdk.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Cuts the inbound bytes into frames (4-byte big-endian length, then the UTF-8 JSON) and hands
 * on each frame's text. Counts the frames it decoded.
 */
public class IMByteArrayDecoder extends ByteToMessageDecoder {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int MAX_FRAME = 16 * 1024 * 1024;
    private long frames;

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        while (in.readableBytes() >= 4) {
            int length = in.getInt(in.readerIndex());
            if (length < 0 || length > MAX_FRAME) {
                throw new IllegalStateException("bad IM frame length " + length);
            }
            if (in.readableBytes() < 4 + length) {
                return;
            }
            in.skipBytes(4);
            byte[] body = new byte[length];
            in.readBytes(body);
            frames++;
            out.add(new String(body, UTF8));
        }
    }

    public long getFrames() {
        return frames;
    }
}

