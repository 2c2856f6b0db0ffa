package com.branoro.im.sdk.manager;

/**
 * Sequence numbers for requests, so replies can be matched.
 */
public interface SqManager {
    int generateSq();
}
