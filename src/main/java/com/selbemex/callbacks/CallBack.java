/*
 * Reports an outcome through success or failure, each with a message string.
 */
package com.selbemex.callbacks;

public interface CallBack {
    void success(String msg);
    void failure(String msg);
}
