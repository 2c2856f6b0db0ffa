/*
 * Callback that turns a user id into a string and may throw.
 */
package com.branoro.im.sdk.newgroup;

public interface GroupUserInfoHandler {
    String handle(String userId)throws Exception;
}
