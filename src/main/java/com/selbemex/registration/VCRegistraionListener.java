/*
 * Callbacks VCRegistraion uses to report login results, user info, the session ID, online status
 * and server messages.
 */
package com.selbemex.registration;

public interface VCRegistraionListener {

    void onLoginSuccess();

    void onLoginFaild(String message);

    void onUserInfo(String userInfo);

    void onSessionID(String sessionID);

    void onlineStatus(boolean online);

    void onMessage(String message);
}
