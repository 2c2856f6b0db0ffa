package com.branoro.im.sdk.type;

/**
 * Two outcomes only, with no unknown state.
 */
public enum ResultType {
    
    //成功
    SUCCESS,
    //失败
    FAIL;
}
