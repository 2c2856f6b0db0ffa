/*
 * Process-wide holder for an SDK-initialised flag and a load count. The nested holder class
 * creates the single instance on the first getInstance call, and the setters overwrite values
 * without checks.
 */
package com.branoro.singleton;

/**
 * 存储一些全局变量
 *
 */
public class SegiSingleton {
    private boolean isInitSdk = false;//是否初始化sdk
    private int initTimes = 0;//加载次数

    private SegiSingleton(){}

    public static SegiSingleton getInstance() {
        return Singleton.sInstance;
    }

    /**
     * The JVM initialises this class once, on first access, which gives one lazily built instance
     * without explicit locking.
     */
    private static class Singleton {
        private static SegiSingleton sInstance = new SegiSingleton();
    }

    public boolean isInitSdk() {
        return isInitSdk;
    }

    public void setInitSdk(boolean initSdk) {
        isInitSdk = initSdk;
    }

    public int getInitTimes() {
        return initTimes;
    }

    public void setInitTimes(int initTimes) {
        this.initTimes = initTimes;
    }
}
