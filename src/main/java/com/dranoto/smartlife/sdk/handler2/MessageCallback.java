/*
 * Marker type handlers implement; adds nothing to DbHelper.HandlerListener.
 */
package com.dranoto.smartlife.sdk.handler2;

import com.dranoto.smartlife.sdk.core.db.DbHelper;

public interface MessageCallback extends DbHelper.HandlerListener {
}
