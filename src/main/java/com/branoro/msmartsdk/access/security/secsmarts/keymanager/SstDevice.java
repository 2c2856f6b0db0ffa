/*
 * Holds one LAN device's security state: address, MAC and serial, the cloud-issued token and k1
 * with the flag saying they were fetched, the UDP key and key id, and the UDP sequence counter.
 * Setters lock the instance while getters read without locking. A ten-slot ring of recent counts
 * feeds checkIsUdpRepeat, and the constructor fills it through resetUdpCountArray before any check
 * runs.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keymanager;

public class SstDevice {
    private String mMac = null;//设备Mac
    private String mIP = null;//设备IP
    private boolean mIsGotR3 = false; //是否已经获取了Token和k1
    private int mUdpCount;//udp的序号
    private String mToken = null;//设备Token信息
    private String mUdpKey = null;//设备udp密钥信息
    private String mUdpKeyID = null;//设备udp的密钥的id
    private String mK1 = null;//设备k1信息
    private boolean mIsLegacy = false;//是否是Legacy设备
    private final int UDP_CACHE_CNT_SIZE = 10;
    /**
     * Ring of the last ten received counts; 0xFFFF marks an empty slot and mUdpCacheCountPos is
     * the next slot to overwrite.
     */
    private Integer[] mUdpCacheCountArray = new Integer[UDP_CACHE_CNT_SIZE];
    private int mUdpCacheCountPos = 0;
    private int mStatus = 1;//设备连接状态，1：设备尚未连接
    private String mSN = null;

    public SstDevice() {
        resetUdpCountArray();
    }

    public int getUdpCount() {
        return mUdpCount;
    }

    public synchronized void setUdpCount(int udpCount) {
        // Java's remainder keeps the sign, so non-negative input wraps into 0..65529 (65531
        // becomes 1) while -1 stays -1.
        this.mUdpCount = udpCount % 0xFFFA;
    }

    public boolean isLegacy() {
        return mIsLegacy;
    }

    public synchronized void setLegacy(boolean legacy) {
        this.mIsLegacy = legacy;
    }

    public String getMac() {
        return mMac;
    }

    public synchronized void setMac(String Mac) {
        this.mMac = Mac;
    }

    public String getIp() {
        return mIP;
    }

    public synchronized void setIp(String IP) {
        this.mIP = IP;
    }

    public boolean isGotR3() {
        return mIsGotR3;
    }

    public synchronized void setGotR3(boolean isConnectCloud) {
        this.mIsGotR3 = isConnectCloud;
    }

    public String getToken() {
        return mToken;
    }

    public synchronized void setToken(String token) {
        this.mToken = token;
    }

    public String getUpdKeyID() {
        return mUdpKeyID;
    }

    public synchronized void setUpdKeyID(String updKeyID) {
        this.mUdpKeyID = updKeyID;
    }

    public String getK1() {
        return mK1;
    }

    public synchronized void setK1(String k1) {
        this.mK1 = k1;
    }

    public String getUdpKey() {
        return mUdpKey;
    }

    public synchronized void setUdpKey(String udpKey) {
        this.mUdpKey = udpKey;
    }

    public int getStatus() {
        return mStatus;
    }

    public synchronized void setStatus(int status) {
        this.mStatus = status;
    }

    public synchronized void resetUdpCountArray() {
        for (int i = 0; i < mUdpCacheCountArray.length; i++) {
            mUdpCacheCountArray[i] = 0xFFFF;
        }
        mUdpCacheCountPos = 0;
    }

    /**
     * Returns false when cnt equals any cached count. Otherwise it finds a reference minimum over
     * the cache and returns true when cnt is ahead of it, treating gaps over 65500 as a counter
     * wrap. On a fresh cache every slot is 0xFFFF, so the minimum stays 0xFFFF and a first cnt of
     * 5 returns true. Sending 5 again hits the cached 5 and returns false.
     */
    public boolean checkIsUdpRepeat(int cnt) {
        boolean ret = false;
        int minCnt = 0xFFFF;
        int i = 0;
        int cachedCnt = 0;
        for (i = 0; i < mUdpCacheCountArray.length; i++) {
            cachedCnt = mUdpCacheCountArray[i];
            if (cnt == cachedCnt) {
                ret =            false;
                break;
            }
            // A cached value more than 65500 above the current minimum is taken to come from
            // before the counter wrapped, so it becomes the new reference.
            if (cachedCnt > minCnt) {
                if (cachedCnt-minCnt > 65500) {
                    minCnt = cachedCnt;
                }
            } else if (cachedCnt < minCnt) {
                if (minCnt-cachedCnt < 65500 || minCnt == 0xFFFF) {
                    minCnt = cachedCnt;
                }
            }
        }
        // Reached only when no slot matched, since the break leaves i below the length.
        if (i >= mUdpCacheCountArray.length) {
            if (cnt > minCnt || minCnt-cnt > 65500 || minCnt == 0xFFFF) {
                ret =            true;
            } else {
                ret =            false;
            }
        }
        // The ring advances on every call, matches included, so a repeated count takes another
        // slot.
        mUdpCacheCountArray[mUdpCacheCountPos] = cnt;
        mUdpCacheCountPos = ++mUdpCacheCountPos % mUdpCacheCountArray.length;
        return ret;
    }

    public String getSn() {
        return mSN;
    }

    public void setSn(String sn) {
        this.mSN = sn;
    }
}
