/*
 * Keeps message handlers in a sparse array keyed by integer.
 */
package com.dranoto.smartlife.sdk.handler2;

import android.util.SparseArray;

public class HandlerRegistry {
    public SparseArray<MessageHandler> handlers = new SparseArray();
}
