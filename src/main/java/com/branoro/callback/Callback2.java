/*
 * A single no-argument callback that implementers run through execute.
 */
package com.branoro.callback;

/**
 * 模块功能:Callback
 */

public interface Callback2 {
    void execute();
}
