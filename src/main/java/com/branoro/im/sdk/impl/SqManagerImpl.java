/*
 * Issues sequence numbers that wrap within the short range.
 */
package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.manager.SqManager;

import java.util.concurrent.atomic.AtomicInteger;

public class SqManagerImpl implements SqManager{
    AtomicInteger sq = new AtomicInteger(1);

    @Override
    public synchronized int generateSq() {
        // At 32767 the counter resets to 1, so results run from 2 to 32767; synchronized keeps the
        // reset and the increment together.
        sq.compareAndSet(Short.MAX_VALUE,1);
        return sq.incrementAndGet();
    }
}
