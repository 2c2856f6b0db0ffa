/*
 * Integer codes for the aid kind: 0 none, 1 group, 2 SN.
 */
package com.branoro.im.sdk.type;

public class AidType {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_SN = 2;
}
