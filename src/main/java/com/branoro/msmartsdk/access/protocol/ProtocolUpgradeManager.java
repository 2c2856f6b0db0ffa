/*
 * Provides one lazily created ProtocolUpgradeManager through getInstance; the first call creates
 * it, and later calls return the same object.
 */
package com.branoro.msmartsdk.access.protocol;

public class ProtocolUpgradeManager {

    private static final String TAG = "ProtocolUpgradeManager";
    private static ProtocolUpgradeManager instance;

    private ProtocolUpgradeManager(){
    }

    public static ProtocolUpgradeManager getInstance(){
        if(instance == null){
            instance = new ProtocolUpgradeManager();
        }
        return instance;
    }

    public void upgradeLuaScript() {

    }
}
