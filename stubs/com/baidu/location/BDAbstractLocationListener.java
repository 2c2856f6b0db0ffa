/*
 * Stand-in for the Baidu location SDK (see BDLocation): what LocationClient calls with each fix.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
