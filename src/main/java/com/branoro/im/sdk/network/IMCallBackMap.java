package com.branoro.im.sdk.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Callbacks waiting for the reply with a given sq; each is handed out once.
 */
public class IMCallBackMap {
    private static final Map<Integer, IMCallBack<?>> CALLBACKS = new ConcurrentHashMap<>();

    private IMCallBackMap() {
    }

    public static void put(int sq, IMCallBack<?> callBack) {
        CALLBACKS.put(sq, callBack);
    }

    @SuppressWarnings("unchecked")
    public static <T> IMCallBack<T> pop(int sq) {
        return (IMCallBack<T>) CALLBACKS.remove(sq);
    }
}
