/*
 * Checks whether the current user holds a role: MapSDK.hasRole decides only when the local
 * role_supplier access flag is on, and otherwise every check returns false.
 */
package com.branoro.bean;

import android.support.annotation.NonNull;

import com.branoro.map.sdk.MapSDK;
import com.solrorix.dc.R;

public class MideaTongBean {

    public final static String ROLE_SUPPLIER = "supplier";
    public static boolean hasRole(@NonNull String role) {
        if (UserAppAccessBean.getInstance().getLocalAccessBool(R.bool.role_supplier)) {
            return MapSDK.hasRole(role);
        }else {
            return false;
        }
    }

}
