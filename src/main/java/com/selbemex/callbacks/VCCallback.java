package com.selbemex.callbacks;

/**
 * 当传递的 args 为空时，args 为 new Object[0]
 */
public interface VCCallback {
    /**
     * 传递信息回调
     */
    void invoke(Object... args);
}
