package com.garvira.sportal.sdk.vpn;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;
import android.text.TextUtils;
import android.widget.Toast;

import com.garvira.comm.SPLog;
import com.garvira.comm.app.SPOEM;
import com.garvira.comm.net.SPIPCIDR;
import com.garvira.comm.net.SPIPPool;
import com.garvira.comm.net.SPIPRange;
import com.garvira.comm.net.SPIPRouteItem;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.SPNCIFConfigInfo;
import com.garvira.sportal.entry.SPNetItemInfo;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPTunStatus;
import com.garvira.sportal.gateway.GatewayAgentAuth;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.GatewayBrokerSAC;
import com.garvira.sportal.gateway.GatewayLink;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.SPVPNTool;
import com.garvira.sportal.sdk.app.SPNCConfigActivity;
import com.garvira.sportal.service.PortalSession;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class SPNCService extends VpnService implements Runnable {
    /**
     * Intent action that onStartCommand accepts; any other action is ignored.
     */
    public static final String START_SERVICE = "startnc";
    /**
     * Extra key under which the serialized SPNCDataInfo is expected; without it no session starts.
     */
    public static final String NC_DATA = "ncdata";
    
    /**
     * Shared snapshot of the live tunnel: openTun fills it after establish succeeds, ifConfig
     * updates its address, the read loops add byte counts, and closeTun and stopNC clear it.
     */
    public static SPTunStatus tunnelStatus = new SPTunStatus();
    /**
     * When true, system DNS servers are neither added to the builder nor recorded as routed DNS,
     * and the flag is also passed to the native config.
     */
    public static boolean DNS_GATEWAY = false;
    
    private static SPLog mLog = SPLog.getLogp("[NC]");
    /**
     * Last published state code (the values passed to publishState: 0, STATE_SSL, STATE_TUN or
     * STATE_RUN), not the mState bitmask.
     */
    private static AtomicInteger mTunState = new AtomicInteger(0);
    /**
     * Last error code from the gateway or from this class, reset to 0 once the tunnel is up and
     * sent with each state broadcast.
     */
    private static AtomicInteger mErrorCode = new AtomicInteger(0);
    /**
     * Identity of the current worker; a worker whose thread is no longer stored here leaves its
     * loop and skips cleanup.
     */
    private static AtomicReference<Thread> mThread = new AtomicReference<Thread>(null);
    /**
     * Text of the last toast shown, used to suppress repeats of the same message until run()
     * resets it.
     */
    private static AtomicReference<String> mToastText = new AtomicReference<String>("");
    /**
     * Master switch checked by the worker loop and onStartCommand; while it is true, new start
     * intents are ignored.
     */
    private static AtomicBoolean mRunning = new AtomicBoolean(false);
    
    private PendingIntent mPendingIntent;
    private SocketChannel mSSLConn;
    private ParcelFileDescriptor mTunFD;
    private FileInputStream mTunIns;
    private FileOutputStream mTunOuts;
    /**
     * Receive buffer for gateway frames; mSSLLen counts the bytes in it not yet passed to the TUN
     * device.
     */
    private byte[] mSSLData;
    private byte[] mTunData;
    private int mSSLLen;
    /**
     * Bitmask of STATE_SSL and STATE_TUN; both bits set means the data phase runs, and each side
     * clears its own bit on failure.
     */
    private int mState;
    /**
     * Interface settings from the last successful handshake; its address is sent again on
     * reconnect and compared in ifConfig.
     */
    private SPNCIFConfigInfo mIFConfig;
    
    private byte[] mTicket;
    private String mUsername;
    private String mVpnHost;
    private String mVpnIP;
    private int mVpnPort;
    private List<SPIPCIDR> mSvcRouteList = new ArrayList<SPIPCIDR>();
    private List<SPServiceInfo> mSvcList = new ArrayList<SPServiceInfo>();
    private boolean mLoginRenew = false;
    private boolean mToastMsg = true;
    /**
     * Retry limit derived in parseUserData; a value of 2 or less means run() never gives up.
     */
    private int mMaxErrorTimes = 0;
    
    // inet Blocking
    private boolean mInetBlocking = false;
    /**
     * Routes used in blocking mode: the whole IPv4 space minus the exclusions.
     */
    private List<SPIPCIDR> mInetBlockingRouteList = new ArrayList<SPIPCIDR>();
    private SPIPPool mInetBlockingBlackPool = new SPIPPool(); // 黑名单

    private List<String> mAllowedPkgNames = new ArrayList<String>();
    private List<String> mBypassPkgNames = new ArrayList<String>();
    private List<String> mBypassIPs = new ArrayList<String>();
    private int mMTU = 1400;
    /**
     * Whether outgoing packets get their TCP MSS adjusted before framing; openTun sets it per OEM.
     */
    private boolean mTunFixMSS = true;
    
    @Override
    public void onCreate() {
        mLog.d("SPNCService.onCreate");
        super.onCreate();
    }
    
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        mLog.d("SPNCService.onStartCommand flags=%d, startId=%d", flags, startId);
        
        // A start while a session is already running is ignored, so a live session is not
        // restarted.
        if (intent != null && !mRunning.get()) {
            final SPNCDataInfo ncdata = 
                    (SPNCDataInfo) intent.getSerializableExtra(NC_DATA);
           
            if (START_SERVICE.equals(intent.getAction())) {
                if (ncdata != null) {
                    // startNC runs on a new thread, so onStartCommand returns without waiting for
                    // an earlier session to be torn down.
                    new Thread() {
                        @Override
                        public void run() {
                            startNC(ncdata);
                        }
                    }.start();
                }
            }
        }
        
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        mLog.d("SPNCService.onTaskRemoved() has been invoked !!!!!", new Exception());
        // Closing the task and revoking VPN permission both end the session through the same
        // teardown.
        stopNC();
        super.onTaskRemoved(rootIntent);
    }
    
    @Override
    public void onRevoke() {
        mLog.d("SPNCService.onRevoke() has been invoked !!!!!", new Exception());
        stopNC();
        super.onRevoke();
    }
    
    private void startKeepAlive() {
    }
    
    private void stopKeepAlive() {
    }
    
    /**
     * Bits of mState; STATE_RUN equals both bits together and is also used as a published state
     * code.
     */
    private static final int STATE_SSL = 1;
    private static final int STATE_TUN = 2;
    private static final int STATE_RUN = 3;
    
    /**
     * Clearing this makes the worker leave its loop on its next check and run its cleanup.
     */
    public static void setRunning(boolean val) {
        mRunning.set(val);
    }
    
    public static int getTunState() {
        return mTunState.get();
    }
    
    public static int getErrorCode() {
        return mErrorCode.get();
    }

    private synchronized void publishState(int stat) {
        // Repeated states are dropped, so listeners get one broadcast per change.
        if (mTunState.get() == stat)
            return;
        
        mTunState.set(stat);
        mLog.d("SPNCService.publishState %d", mTunState.get());
        
        tunnelStatus.status = stat;

        Bundle bundle = new Bundle();
        bundle.putInt("com.garvira.sportal.sdk.vpn.MSG_EXTRA_STATE", mTunState.get());
        bundle.putInt("com.garvira.sportal.sdk.vpn.MSG_EXTRA_ERRCODE", mErrorCode.get());
        // The tunnel IP is sent only with STATE_TUN, which run() publishes once both sides are up
        // and ifConfig has set mIFConfig.
        if (mTunState.get() == STATE_TUN) {
            bundle.putString("com.garvira.sportal.sdk.vpn.MSG_EXTRA_TUN_IP", mIFConfig.ipaddr);
        }
        SPIntentUtil.sendLocalBroadcast(this, "com.garvira.sportal.sdk.vpn.MSG_ACTION", bundle);
    }
    
    private void parseUserData(SPNCDataInfo ncdata) {
        mLoginRenew = ncdata.autoLogin;
        mToastMsg = ncdata.toastMsg;
        mTicket = ncdata.ticket;
        mUsername = ncdata.username;
        mVpnHost = ncdata.vpn_host;
        // The gateway host is resolved once here; that address is excluded from tunnel routes and
        // used for renew requests.
        mVpnIP = SPIPUtil.nameToIP(ncdata.vpn_host);
        mVpnPort = ncdata.vpn_port;
        mSvcList.clear();
        mSvcList.addAll(ncdata.svcList);
        mAllowedPkgNames.clear();
        mAllowedPkgNames.addAll(ncdata.allowedPkgNames);
        mBypassPkgNames.clear();
        mBypassPkgNames.addAll(ncdata.bypassPkgNames);
        mBypassIPs.clear();
        mBypassIPs.addAll(ncdata.bypassIPs);
        // Each connect needs two loop rounds (handshake, then openTun), and the handshake round
        // already counts as an error, so the limit is doubled; e.g. errorTimes 3 gives 7, while
        // errorTimes 0 gives 1, which run() treats as no limit.
        mMaxErrorTimes = 2 * ncdata.errorTimes + 1;

        // Addresses kept out of the tunnel: the gateway itself, configured bypass IPs and the
        // system DNS servers.
        SPIPPool expool = SPIPPool.exclusionPool();
        expool.pushIP(mVpnIP);
        for (String ipaddr : mBypassIPs)
            expool.pushIP(ipaddr);
        // 将手机里面定义的 dns 排除在外
        SPIPPool pool1 = new SPIPPool();

        Set<String> sysDnsList = SPIPUtil.getSystemDnsList();
        for (String dns : sysDnsList)
            expool.pushIP(dns);
        // inetBlocking
        mInetBlocking = ncdata.inetBlockingEnable;
        // Blocking mode routes every IPv4 address into the tunnel except exclusions and blacklist
        // ranges; otherwise only the service ranges are routed.
        if (mInetBlocking) {
            for (SPIPRange iprange : ncdata.inetBlockingBlackList)
                expool.pushIPRange(iprange.start, iprange.end);
            pool1.setExclusions(expool.getIPRanges());
            pool1.pushIPRange(0, 0xFFFFFFFFl);
            mInetBlockingRouteList.clear();
            mInetBlockingRouteList.addAll(pool1.combine().makeRouteTable());
            // black 列表的二次处理
            mInetBlockingBlackPool.clear();
            // The service ranges are gathered into the blacklist pool; ifConfig later adds the
            // tunnel DNS servers to it.
            for (SPServiceInfo svc : ncdata.svcList)
                mInetBlockingBlackPool.pushIPRange(svc.ip_start, svc.ip_end);
            mInetBlockingBlackPool.combine();
        } else {
            // mSvcRouteList is what openTun uses when the server asks for automatic routes.
            pool1.setExclusions(expool.getIPRanges());
            for (SPServiceInfo svc : ncdata.svcList )
                pool1.pushIPRange(svc.ip_start, svc.ip_end);
            mSvcRouteList.clear();
            mSvcRouteList.addAll(pool1.combine().makeRouteTable());
        }
    }
    
    /**
     * Tears down any earlier session first. mRunning must be set before the worker starts, or
     * run() would exit at once. A replaced worker leaves its loop once mThread no longer names it.
     */
    private synchronized void startNC(SPNCDataInfo ncdata) {
        mLog.v("SPNCService.startNC");
        // Any earlier session is closed first; stopNC also clears mThread, so the check below
        // starts a fresh worker.
        stopNC();
        
        mRunning.set(true);
        parseUserData(ncdata);
        
        if (mThread.get() == null) {
            mThread.set(new Thread(this));
            mThread.get().start();
        }
    }

    private void stopNC() {
        stopKeepAlive();
        
        // Only a running session has its sockets and TUN closed here; the worker stop and state
        // reset below run on every call.
        if (mRunning.get()) {
            mRunning.set(false);
            // Resetting mState makes any later loop round start again from the handshake.
            mState = 0;
            closeRemote();
            closeTun();
        }
        
        if (mThread.get() != null) {
            // getAndSet clears mThread first, so the worker's loop condition fails; the interrupt
            // wakes it from a sleep.
            mThread.getAndSet(null).interrupt();
        }
        
        stopSelf();
        // publishState broadcasts only if the state was not already 0.
        publishState(0);
        
        tunnelStatus.clear();
    }
    
    private void toastMsg(final String text) {
        // Skipped when toasts are disabled, when the text is empty, or when it equals the last
        // toast shown.
        if (!mToastMsg || TextUtils.isEmpty(text) || text.equals(mToastText.get()))
            return;
        
        mToastText.set(text);
        // Toasts are shown on the main thread because the callers run on worker threads.
        SPIntentUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SPNCService.this, text, Toast.LENGTH_SHORT).show();
            }
        }, 0L);
    }
    
    @Override
    public void run() {
        // errorTimes counts consecutive rounds that end without both sides up; retryTime holds the
        // time of the last failed step, or 0 after a success.
        int errorTimes = 0;
        long retryTime = 0L;
        mState = 0;
        mErrorCode.set(0);
        // The 65536-byte receive buffer holds several gateway frames; the TUN buffer leaves 12
        // bytes in front of each packet for the frame header.
        mSSLData = new byte[65536];
        mTunData = new byte[16 * 1024];
        mToastText.set("");
        
        publishState(0);
        
        // The loop ends when the session stops or when a newer worker has replaced this thread.
        while (mRunning.get() && mThread.get() == Thread.currentThread()) {
            if ((mState & (STATE_SSL | STATE_TUN)) == (STATE_SSL | STATE_TUN)) {
                // Both sides are read on every round. The 1 ms sleep happens only when both
                // sides were idle.
                if (readRemoteGateway() == 0 & readLocalTun() == 0)
                    SPSystemUtil.sleepEx(1L, 0);
            } else if (mRunning.get()) {
                // tmp records which step this round tries; 0xFF remains only if no step runs.
                int tmp = 0xFF;
                publishState(STATE_SSL);

                // If a step failed less than 3 seconds ago, the round waits 3 seconds first; after
                // a success retryTime is 0, so there is no wait.
                if (System.currentTimeMillis() - retryTime < 3000L)
                    SPSystemUtil.sleepEx(3000L);
                    
                if (mRunning.get()) {
                    mLog.v("SecVpnService.state = 0x%04X", mState);
                    
                    // Only one step runs per round: the handshake first, and the TUN device only
                    // once the gateway side is up.
                    if ((mState & STATE_SSL) == 0) {
                        tmp = STATE_SSL;
                        toastMsg("正在连接VPN服务器");
                        handshake();
                    } else if ((mState & STATE_TUN) == 0) {
                        tmp = STATE_TUN;
                        openTun();
                    }
                    
                    // Reached in the round that opens the TUN; later rounds go straight to the
                    // data phase.
                    if ((mState & (STATE_TUN | STATE_SSL)) == (STATE_TUN | STATE_SSL)) {
                        mErrorCode.set(0);
                        publishState(STATE_TUN);
                        startKeepAlive();
                        toastMsg("连接VPN服务器成功");
                    }
                    
                    // Example: if openTun fails, tmp is STATE_TUN and that bit is still clear, so
                    // retryTime becomes now and the next round waits 3 seconds.
                    retryTime = ((mState & tmp) == 0 ? System.currentTimeMillis() : 0L);
                    // A handshake that succeeds still counts as one error, because the TUN side is
                    // not up yet; the round that opens the TUN resets the count to 0.
                    errorTimes = ((mState & (STATE_SSL | STATE_TUN)) == 
                            (STATE_SSL | STATE_TUN) ? 0 : errorTimes + 1);
                    
                    mLog.d("errorTimes=%d, mMaxErrorTimes=%d", errorTimes, mMaxErrorTimes);

                    SPVPNTool.setLogFlush();
                    // Giving up publishes STATE_RUN and clears mRunning, so the loop exits and
                    // runs the cleanup below.
                    if (mMaxErrorTimes > 2 && errorTimes > mMaxErrorTimes) {
                        toastMsg("连接VPN失败：错误超过重试次数");
                        publishState(STATE_RUN);
                        setRunning(false);
                        SPSystemUtil.sleepEx(500L);
                    }
                }
            }
        }
        
        // A replaced worker returns here without cleanup, so it does not close the sockets and TUN
        // of the newer session.
        Thread current = mThread.get();
        if (current != null && current != Thread.currentThread())
            return;
        closeRemote();
        closeTun();
        // stopNC also stops the service and publishes state 0.
        stopNC();
        toastMsg("VPN连接退出");
    }
    
    private void handshake() {
        mLog.d("SecVpnService.handshake");
        // Without a network the handshake is skipped; the loop retries after its 3-second wait.
        if (!SPNetUtil.isNetworkAvailable(this)) {
            mLog.d("SecVpnService.handshake failed: network is invalidate");
            return;
        }
        
        try {
            int relay_port = SPLibBridge.getProxyPort();
            mSSLConn = SocketChannel.open(new InetSocketAddress("127.0.0.1", relay_port));
            // Blocking mode is used for the authorisation exchange; ifConfig switches the channel
            // to non-blocking for the data loop.
            mSSLConn.configureBlocking(true);
            GatewayLink glink = new GatewayLink(mSSLConn.socket());
            // The address from the previous handshake, or an empty string on the first connect, is
            // sent along with the ticket and username.
            GatewayRsp rsp = GatewayAgentAuth.ncAuthorize(glink, mTicket, mUsername, "", 
                    mIFConfig != null ? mIFConfig.ipaddr : "");
            
            mLog.v("SecVpnService.handshake app_port=%d, server-rsp=%08X", 
                    mSSLConn.socket().getLocalPort(), rsp.errcode);
            mErrorCode.set(rsp.errcode);
            
            // On success the open connection is kept and the method returns before the closeRemote
            // at the end.
            if (rsp.errcode == 0) {
                ifConfig((SPNCIFConfigInfo) rsp.getData());
                return;
            } else if ((rsp.errcode & 0xFFFF) == 1028) {
                if (mLoginRenew) { // 在线重登录
                    PortalSession session = PortalSession.instance(this);
                    if (session.loginBrokerReq != null) {
                        // The saved broker login request is resent with renew set to 1, to the
                        // resolved gateway address and port.
                        session.loginBrokerReq.data.put("renew", "1");
                        GatewayRsp grsp = GatewayBroker.request(session.loginBrokerReq, mVpnIP, mVpnPort);
                        
                        // A failed renew ends the session; on success the connection is still
                        // closed below and the next round does a new handshake.
                        if (grsp.errcode != 0) {
                            mErrorCode.set(grsp.errcode);
                            mLog.i("renew failed [0x%08X]%s", grsp.errcode, grsp.errmsg);
                            publishState(STATE_RUN);
                            stopNC();
                        }
                    } else
                        GatewayAgentAuth.loginRenew(mVpnIP, mVpnPort, null, session.makeLoginJSon());
                } else {
                    // Without auto renew, the user being offline ends the session.
                    mErrorCode.set(rsp.errcode);
                    toastMsg("连接VPN失败：用户已下线");
                    stopNC();
                }
            }
        } catch (Exception ex) {
            mLog.i(ex);
        }
        
        // Every path except success closes the relay connection, leaving STATE_SSL clear so the
        // loop retries.
        closeRemote();
    }

    @SuppressWarnings("unused")
    private void handshakeNG() {
        try {
            JSONObject json = new JSONObject();
            SPJSONUtil.put(json, "vpn_host", mVpnHost);
            SPJSONUtil.putStr(json, "vpn_port", mVpnPort);
            SPJSONUtil.put(json, "utun_ip", mIFConfig != null ? mIFConfig.ipaddr : "");

            int relay_port = SPLibBridge.getProxyPort();
            mSSLConn = SocketChannel.open(new InetSocketAddress("127.0.0.1", relay_port));
            mSSLConn.configureBlocking(true);

            ByteBuffer buf = ByteBuffer.allocate(16 * 1024);
            buf.put("PTUN".getBytes());
            byte[] bytes = json.toString().getBytes();
            buf.putInt(bytes.length);
            buf.put(bytes);
            mSSLConn.socket().getOutputStream().write(buf.array(), 0, buf.position());
            mSSLConn.socket().getOutputStream().flush();
            buf.clear();

            if (4 != mSSLConn.socket().getInputStream().read(buf.array(), 0, 4))
                throw new Exception("handshakeNG() SSL-End read rsp-len error");
            int mlen = buf.getInt();

            buf.clear();
            int len, recv = 0;
            while (recv < mlen) {
                len = mSSLConn.socket().getInputStream().read(buf.array(), recv, mlen - recv);
                if (len <= 0)
                    throw new Exception("handshakeNG() SSL-End read response error");
                recv += len;
            }
            
            GatewayRsp rsp = GatewayBrokerSAC.parseNCBrokerRsp(buf.array(), 0, mlen);
            if (rsp.errcode != 0)
                throw new Exception(String.format(Locale.ENGLISH, 
                        "handshakeNG() auth faild: [%08X]%s", rsp.errcode, rsp.errmsg));
            ifConfig((SPNCIFConfigInfo) rsp.getData());
        } catch (Exception ex) {
            mLog.i(ex);
            stopNC();
            closeRemote();
        }
    }
    
    private void ifConfig(SPNCIFConfigInfo ifconfig) throws Exception {
        // Marks the gateway side up; mSSLLen is reset so no partial frame from an older connection
        // is mixed into the new stream.
        mState |= STATE_SSL;
        mSSLLen = 0;
        // The data loop polls this channel, so reads must return 0 instead of blocking when no
        // data waits.
        mSSLConn.configureBlocking(false);
        // The TUN is rebuilt only for a new or changed address; a reconnect that keeps the same IP
        // reuses the open TUN device.
        if (mIFConfig == null || !mIFConfig.ipaddr.equals(ifconfig.ipaddr))
            mState &= ~STATE_TUN;
        mIFConfig = ifconfig;
        tunnelStatus.ipaddr = mIFConfig.ipaddr;
        
        mLog.v("SecVpnService.handshake ip=%s", mIFConfig.ipaddr);

        // Same exclusions as in parseUserData, applied here to the routes sent by the server.
        SPIPPool expool = SPIPPool.exclusionPool();
        expool.pushIP(mVpnIP);
        for (String ipaddr : mBypassIPs)
            expool.pushIP(ipaddr);
        Set<String> sysDnsList = SPIPUtil.getSystemDnsList();
        for (String sysdns : sysDnsList)
            expool.pushIP(sysdns);// system dns exclusion
        // 合并正常服务列表
        SPIPPool pool1 = new SPIPPool();
        pool1.setExclusions(expool.getIPRanges());
        for (String[] route : mIFConfig.routes) {
            long startIp = SPIPUtil.ipToLong(route[0]);
            // Each route entry holds an address at index 0 and a second value at index 1, which
            // getEndAddress combines with the start into the end of the range.
            long endIp = SPIPUtil.getEndAddress(startIp, SPIPUtil.ipToLong(route[1]));
            pool1.pushIPRange(startIp, endIp);
        }
        // Rebuilt on every handshake, so new server routes from a reconnect replace the old list.
        mIFConfig.routeList.clear();
        mIFConfig.routeList.addAll(pool1.combine().makeRouteTable());

        // In blocking mode the tunnel DNS servers are added to the blacklist pool on each
        // handshake.
        if (mInetBlocking) {
            for (String dns : mIFConfig.dns)
                mInetBlockingBlackPool.pushIP(dns);
            mInetBlockingBlackPool.combine();
            mLog.v("mInetBlockingBlackPool %s", mInetBlockingBlackPool.toString());
        }
    }

    private void openTun() {
        mLog.d("SecVpnService.openTun");
        try {
            // 记录当前可建立连接的联网程序
            List<SPNetItemInfo> connList = SPNetItemInfo.loadNetConnList(this, false);
            // build tun dev
            VpnService.Builder builder;
            // Any earlier TUN is closed before a new one is established.
            closeTun();
            List<String> routeTable = new ArrayList<String>();

            // MSS fixing is turned off for one OEM build and on for all others.
            if (SPOEM.isOEM_MPolicyZJ()) {
                mTunFixMSS = false;
            } else {
                mTunFixMSS = true;
            }
            
            mLog.d("NCTunnel: SSLVPN-" + mIFConfig.ipaddr);
            mLog.d("Addr: " + mIFConfig.ipaddr + "/32");
            mLog.d("Mtu: " + mMTU);
            builder = new VpnService.Builder();
            String release = Build.VERSION.RELEASE;
            // Only API 19 releases other than 4.4.3 to 4.4.6 with an MTU under 1280 are raised to
            // 1280, as the log line states.
            if ((Build.VERSION.SDK_INT == 19) && !release.startsWith("4.4.3") && !release.startsWith("4.4.4")
                && !release.startsWith("4.4.5") && !release.startsWith("4.4.6") && (mMTU < 1280)) {
                mLog.d("SecVpnService.openTun, Forcing MTU to 1280 instead of %d to workaround Android Bug #70916", mMTU);

                mMTU = 1280;
            }
            builder.setMtu(mMTU);
            // A /32 address, so the tunnel holds just the single IP assigned by the gateway.
            builder.addAddress(mIFConfig.ipaddr, 32);
            List<SPIPCIDR> routes;
            // Route source by priority: blocking mode first, then automatic routes from the
            // service list, then the routes sent by the server.
            if (mInetBlocking) {
                mLog.d("routeMode: internet blocking");
                routes = mInetBlockingRouteList;
            } else if (mIFConfig.routeAuto) {
                mLog.d("routeMode: by service list automaticly");
                routes = mSvcRouteList;
            } else {
                mLog.d("routeMode: by vpn-server specifily");
                routes = mIFConfig.routeList;
            }
            // 再加上vpn的路由
            for (SPIPCIDR cidr : routes) {
                String ip = SPIPUtil.longToIP(cidr.address);
                addRoute(builder, ip, cidr.prefix);
            }
            // 加上系统的dns, 如果已经在vpn的dns列表里面，则无需重复添加。
            Set<String> sysDnsList = SPIPUtil.getSystemDnsList();
            List<String> routedDnsList = new ArrayList<String>();
            // Tunnel DNS servers are routed as /32 and set as resolvers, except that the gateway
            // address gets no route, since it is kept out of the tunnel.
            if (mIFConfig.dns != null && mIFConfig.dns.length > 0) {
                for (String dns : mIFConfig.dns) {
                    if (!dns.equals(mVpnIP)) {
                        addRoute(builder, dns, 32);
                        routedDnsList.add(dns);
                    }
                    addDnsServer(builder, dns);
                    // 有可能其中包含系统 dns
                    sysDnsList.remove(dns);
                }

                // System DNS servers left after removing duplicates are recorded as routed DNS,
                // and below API 25 they are also set as resolvers; IPv6 entries are skipped. All
                // of this runs only when the tunnel supplies DNS servers.
                if (!DNS_GATEWAY) {
                    for (String dns : sysDnsList) {
                        if (SPIPUtil.isIPv4(dns)) {
                            if (Build.VERSION.SDK_INT < 25)
                                addDnsServer(builder, dns);
                            routedDnsList.add(dns);
                        } else
                            mLog.i("System DNS " + dns + " is not ipv4, will be ignored");
                    }
                }
            }

            // These builder calls exist from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                setNonBlocking(builder);
                allowAFFamilies(builder);

                // Android does not allow allowed and disallowed app lists on one builder, so the
                // bypass list is applied only when no allowed app was added.
                if (!setAllowedPckageNames(builder))
                    setBypassPackageNames(builder);

                // On Samsung devices the remaining system DNS servers are also recorded as routed
                // DNS.
                if (!DNS_GATEWAY && "samsung".equalsIgnoreCase(Build.BRAND)) {
                    for (String dns : sysDnsList) {
                        mLog.v("Samsung Android 5.0+ devices ignore DNS servers outside the VPN range. To enable DNS resolution a route to your DNS Server (%s) has been added.", dns);
                        routedDnsList.add(dns);
                    }
                }
            }

            builder.setSession("SSLVPN - " + mIFConfig.ipaddr);
            // The configure intent opens SPNCConfigActivity from the system VPN settings; it is
            // created once per service instance.
            if (mPendingIntent == null) {
                Intent intent = new Intent(this.getBaseContext(), SPNCConfigActivity.class);
                mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            builder.setConfigureIntent(mPendingIntent);
            // establish returns null when the app is not prepared for VPN or its permission was
            // revoked; that case is handled below.
            mTunFD = builder.establish();

            if (mTunFD != null) {
                mLog.d("Build VpnService successed");

                mTunIns = new FileInputStream(mTunFD.getFileDescriptor());
                mTunOuts = new FileOutputStream(mTunFD.getFileDescriptor());
                // The TUN bit is set only after both streams exist, since readLocalTun and
                // readRemoteGateway use them.
                mState |= STATE_TUN;
                // The native side receives the host, port, tunnel IP, DNS mode, service list and
                // routed DNS list.
                SPLibBridge.setNCConfig(mVpnHost, mVpnPort, mIFConfig.ipaddr, DNS_GATEWAY, mSvcList, routedDnsList, routeTable);
                mErrorCode.set(0);
                
                // tunnel status
                tunnelStatus.clear();
                tunnelStatus.vpn_host = mVpnHost;
                tunnelStatus.vpn_port = mVpnPort;
                tunnelStatus.ipaddr = mIFConfig.ipaddr;
                tunnelStatus.mtu = mMTU;
                tunnelStatus.ctime = System.currentTimeMillis();
                tunnelStatus.dns.addAll(routedDnsList);
                for (SPIPCIDR cidr : routes)
                    tunnelStatus.routes.add(SPIPUtil.cidrToRoute(cidr));
                // Routed DNS servers are listed as host routes in the status.
                for (String dns : routedDnsList)
                    tunnelStatus.routes.add(new SPIPRouteItem(dns, "255.255.255.255"));
                tunnelStatus.routeAuto = mIFConfig.routeAuto;
            } else {
                // Without a descriptor STATE_TUN stays clear, so the loop retries opening after
                // its wait.
                mErrorCode.set(0x0F020003);
                toastMsg("启动NC失败");
                mLog.i("Build VpnService failed");
            }
            
            // In blocking mode, apps that had connections before the TUN was built are killed,
            // except this process and package; this runs whether or not establish succeeded.
            if (mInetBlocking) {
                // 结束之前已建立连接的其他联网进程
                int myPid = android.os.Process.myPid();
                String myPkgName = getPackageName();
                for (SPNetItemInfo item : connList) {
                    if (item.pid == myPid || myPkgName.equals(item.pkgname))
                        continue;
                    
                    SPSystemUtil.killProcess(this, item.pid, item.pkgname);
                }
            }
        } catch (Exception ex) {
            // Any exception leaves STATE_TUN clear and releases a half-built descriptor.
            mErrorCode.set(0x0F020003);
            toastMsg("启动NC失败");
            mLog.d(ex);
            closeTun();
        }
    }

    private void addRoute(Builder builder, String address, int prefixLength) {
        // Errors for one route are logged and skipped, so a single bad entry does not abort the
        // whole builder.
        mLog.v("Adding route: %s/%d", address, prefixLength);
        try {
            builder.addRoute(address, prefixLength);
        } catch (Exception ex) {
            mLog.i("Add route: " + address + "/" + prefixLength + " failed", ex);
        }
    }

    private void addDnsServer(Builder builder, String address) {
        // Works like addRoute: a rejected DNS address is logged and skipped.
        mLog.v("Adding DNS server: " + address);
        try {
            builder.addDnsServer(address);
        } catch (Exception ex) {
            mLog.i("Add DNS server: " + address + " failed", ex);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setNonBlocking(Builder builder) {
        // Non-blocking reads let readLocalTun return when no packet waits, so the loop can turn to
        // the gateway side.
        builder.setBlocking(false);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void allowAFFamilies(Builder builder) {
        // Only IPv4 is named explicitly.
        builder.allowFamily(OsConstants.AF_INET);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean setBypassPackageNames(Builder builder) {
        // Returns true if at least one package was accepted; unknown packages throw and are
        // skipped, and an empty list returns false.
        boolean successed = false;
        if ((mBypassPkgNames == null) || (mBypassPkgNames.size() <= 0))
            return successed;

        for (String pkgName : mBypassPkgNames) {
            try {
                builder.addDisallowedApplication(pkgName);
                successed = true;
            } catch (Exception e) {
            }
        }
        return successed;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean setAllowedPckageNames(Builder builder) {
        // Same result rule as setBypassPackageNames; a false return makes openTun fall back to the
        // bypass list.
        boolean successed = false;
        if ((mAllowedPkgNames == null) || (mAllowedPkgNames.size() <= 0))
            return successed;

        for (String pkgName : mAllowedPkgNames) {
            try {
                builder.addAllowedApplication(pkgName);
                successed = true;
            } catch (Exception e) {
            }
        }
        return successed;
    }
    
    private void closeTun() {
        mLog.i("closeTun");
        if (mTunFD != null) {
            try {
                // Closing the descriptor ends the tunnel; the streams built on it are dropped, not
                // closed separately.
                mTunFD.close();
            } catch (Exception e) { }
            
            mTunFD = null;
        }
        
        mTunIns = null;
        mTunOuts = null;
        // Any TUN close, including the one at the start of openTun, wipes the status.
        tunnelStatus.clear();
    }
    
    private void closeRemote() {
        mLog.i("closeRemote");
        if (mSSLConn != null) {
            try {
                // Close errors are ignored; the field is nulled so the next handshake opens a new
                // channel.
                mSSLConn.close();
            } catch (Exception e) { }
            
            mSSLConn = null;
        }
    }
    
    private int readLocalTun() {
        try {
            int size, read_count = 0;

            // Packets are read at offset 12 so the frame header can be written in front without
            // copying; in non-blocking mode a read with nothing waiting returns below 1 and ends
            // the loop.
            while ((size = mTunIns.read(mTunData, 12, 16 * 1024 - 12)) >= 1) {
                read_count += size;

                ByteBuffer buffer = ByteBuffer.wrap(mTunData);
                // MSS is adjusted in place before framing.
                if (mTunFixMSS)
                    SPIPUtil.fixIPPacketMSS(mTunData, 12, size);
                // 12 字节包头: tag, 长度, 保留
                buffer.position(0);
                // Header: a fixed tag, then payload length plus 4, then a zero word; e.g. a
                // 60-byte packet gets length 64 and a 72-byte frame is sent.
                buffer.putInt(0x0100000A);
                buffer.putInt(size + 4);
                buffer.putInt(0);
                buffer.position(0).limit(size + 12);

                try {
                    mSSLConn.write(buffer);
                    // Byte counts include the 12-byte header.
                    tunnelStatus.bytesUp.addAndGet(size + 12);
                } catch (Exception exx) {
                    mLog.v(exx);
                    mLog.d("SSL write exception");
                    // A write failure drops only the gateway side, so the loop handshakes again
                    // while the TUN stays up.
                    mState &= ~STATE_SSL;
                    mErrorCode.set(0x0F020001);
                    return -1;
                }
            }

            // Returns the total bytes read in this call; 0 means the TUN was idle.
            if (read_count >= 0)
                return read_count;
        } catch (Exception ex) {
            mLog.v(ex);
        }

        // A read failure drops the TUN side, so the loop reopens it.
        mState &= ~STATE_TUN;
        mErrorCode.set(0x0F020003);
        return -1;
    }
    
    private int readRemoteGateway() {
        int count = 0;

        try {
            // New data is appended after the mSSLLen bytes still buffered from earlier reads.
            ByteBuffer buffer = ByteBuffer.wrap(mSSLData, mSSLLen, mSSLData.length - mSSLLen);
            count = mSSLConn.read(buffer);

            if (count > 0) {
                mSSLLen += count;

                // Frames are parsed from the start of the buffer while a full 12-byte header is
                // present.
                while (mRunning.get() && mSSLLen >= 12) {
                    buffer.position(0);
                    int tag = buffer.getInt();
                    // Subtracting 4 mirrors readLocalTun, where the length field is payload plus
                    // 4.
                    int len = buffer.getInt() - 4; // 读出来的长度

                    if (len < 0) {
                        mLog.d("runReadRemote, mRLen=%d, tag=0x%08x, len=%d", mSSLLen, tag, len);
                        mLog.d("SSL read error");
                        mState &= ~STATE_SSL;
                        return -1;
                    }
                    // A partial frame stays in the buffer and is completed by a later read.
                    if (len > mSSLLen - 12) // NOT A FULL PACKET
                        return count;

                    try {
                        mTunOuts.write(mSSLData, 12, len);
                        tunnelStatus.bytesDown.addAndGet(len + 12);
                    } catch (Exception exx) {
                        mLog.v(exx);
                        mState &= ~STATE_TUN;
                        mErrorCode.set(0x0F020003);
                        return -1;
                    }

                    // Example: with 100 bytes buffered and a length field of 64, the 60-byte
                    // packet is written, the 28 bytes after its 72-byte frame move to the front,
                    // and mSSLLen becomes 28.
                    buffer.position(len + 12);
                    buffer.limit(mSSLLen);
                    buffer.compact();
                    mSSLLen = mSSLLen - 12 - len; // move Data
                }
            } else {
                // 0 means nothing arrived on the non-blocking channel; -1 means the relay closed
                // the connection, which drops the gateway side.
                if (count == 0) {
                    count = 0;
                } else {
                    mLog.d("SSL read error count=%d", count);
                    mState &= ~STATE_SSL;
                    mErrorCode.set(0x0F020001);
                    count = -1;
                }
            }
        } catch (Exception ex) {
            mLog.v(ex);
            // Any read error also drops the gateway side, so the loop does a fresh handshake.
            mState &= ~STATE_SSL;
            mErrorCode.set(0x0F020001);
            count = -1;
        }

        return count;
    }
}
