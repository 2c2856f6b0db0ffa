/*
 * Carries a login code and a heartbeat code in one serializable object; the two boolean helpers
 * only compare these public int fields against the constants.
 */
package com.branoro.im.sdk.model;

import java.io.Serializable;

/**
 * IM Control Command
 */
public class IMCommand implements Serializable {

    static final public int LOGIN_CODE_SUCCESS = 1;
    static final public int LOGIN_CODE_FAILED = 2;
    static final public int HEARTBEAT_CODE_OPEN = 3;
    static final public int HEARTBEAT_CODE_CLOSE = 4;

    private static final long serialVersionUID = 8286113487252334079L;

    /**
     * A new command reads as login success with heartbeat closed until a caller assigns other
     * codes.
     */
    public int loginCode = LOGIN_CODE_SUCCESS;
    public int heartBeatCode = HEARTBEAT_CODE_CLOSE;

    public boolean isLoginCodeSuccess() {
        return loginCode == LOGIN_CODE_SUCCESS;
    }

    public boolean isHeartBeatOpen() {
        return heartBeatCode == HEARTBEAT_CODE_OPEN;
    }
}
