package com.branoro.im.sdk.manager;

import io.netty.channel.ChannelHandler;

/**
 * Counts the bytes the IM connection moves.
 */
public interface TrafficManager {
    /**
     * The handler to put on each IM channel's pipeline; one instance counts all channels.
     */
    ChannelHandler getHandler();

    long getReadBytes();

    long getWrittenBytes();
}
