/*
 * Hands out a shared sequence number that wraps around and starts at 2.
 */
package com.branoro.im.sdk.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 属性配置工具类
 */
public class ProfileUtil {

    static AtomicInteger sq = new AtomicInteger(1);

    /**
     * 递增序列号，达到32767时重置
     */
    public static synchronized int incrementAndGet7f() {
        // At 32767 the counter resets to 1, so this call then returns 2 again and results stay
        // within 2 to 32767.
        sq.compareAndSet(0x7FFF, 1);
        return sq.incrementAndGet();
    }

}
