/*
 * Opens a door using either a cookie map or a token, and reports each stage to an
 * OpenResultListener. Implementers also get pause and resume hooks and bind to an Activity through
 * regist and unRegist.
 */
package com.raltero.open.door.interfaces;

import android.app.Activity;

import com.raltero.open.door.beans.DoorInfo;

import java.util.Map;

public interface SegiOpenDoorAPI extends LifecycleListener {

    void openDoorByCookie(DoorInfo doorInfo, OpenResultListener listener, String communityId,
                          String ownerId, Map<String, String> cookies);

    void openDoorByToken(DoorInfo doorInfo, OpenResultListener listener, String communityId,
                         String ownerId, String token);

    void regist(Activity activity);

    void unRegist();

}
