/*
 * Shared integer result codes for success, failure and a login-session error.
 */
package com.framework.lib.net.model;

public interface BaseResultCode {

    int ACTION_SUCESS = 0;

    int ACTION_FAIL = -1;

    int ERROR_LOGIN_SEESSION = 600;

}
