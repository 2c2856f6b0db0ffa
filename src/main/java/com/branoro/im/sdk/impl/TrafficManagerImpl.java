package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.manager.TrafficManager;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.util.concurrent.atomic.AtomicLong;

public class TrafficManagerImpl implements TrafficManager {
    private final AtomicLong read = new AtomicLong();
    private final AtomicLong written = new AtomicLong();

    @ChannelHandler.Sharable
    private class CountingHandler extends ChannelDuplexHandler {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (msg instanceof ByteBuf) {
                read.addAndGet(((ByteBuf) msg).readableBytes());
            }
            super.channelRead(ctx, msg);
        }

        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            if (msg instanceof ByteBuf) {
                written.addAndGet(((ByteBuf) msg).readableBytes());
            } else if (msg instanceof byte[]) {
                written.addAndGet(((byte[]) msg).length);
            }
            super.write(ctx, msg, promise);
        }
    }

    private final ChannelHandler handler = new CountingHandler();

    @Override
    public ChannelHandler getHandler() {
        return handler;
    }

    @Override
    public long getReadBytes() {
        return read.get();
    }

    @Override
    public long getWrittenBytes() {
        return written.get();
    }
}
