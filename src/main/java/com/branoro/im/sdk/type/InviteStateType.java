/*
 * Answer to an invitation: accept or reject.
 */
package com.branoro.im.sdk.type;

public enum InviteStateType {

    /**
     * 同意
     */
    ACCEPT,
    /**
     * 拒绝
     */
    REJECT

}
