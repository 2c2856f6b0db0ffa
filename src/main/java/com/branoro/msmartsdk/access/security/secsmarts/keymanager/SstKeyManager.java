/*
 * Supplies the keys for LAN traffic with devices: a UDP key kept on each SstDevice and a TCP key
 * per socket, kept in a map keyed by the socket's hash code. When no key is held it negotiates one
 * through the UDP or TCP key agreement objects. It uses the token-and-k1 path when the device
 * holds them and the Wi-Fi info from setWifi otherwise. It also turns a decimal device id into a
 * 16-byte UDP key id and fetches token and k1 for that id from the cloud.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keymanager;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.response.DevTokenListResult;
import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keyagreement.SstTcpKeyAgreement;
import com.branoro.msmartsdk.access.security.secsmarts.keyagreement.SstUdpKeyAgreement;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全密钥管理
 */
public class SstKeyManager {

    private static volatile SstKeyManager sSstKeyManager = null;
    private SstWifiInfo mWifiInfo;
    private SstUdpKeyAgreement mUdpKa = new SstUdpKeyAgreement();
    private SstTcpKeyAgreement mTcpKa = new SstTcpKeyAgreement();
    /**
     * Socket hash code to TCP key; saveTcpKeyBySocket fills it and clearTcpKeyBySocket empties it
     * per socket, both resetting that socket's send and receive counts.
     */
    private ConcurrentHashMap<Integer, String> mTcpKeyList = new ConcurrentHashMap<>();

    private SstKeyManager() {

    }

    public static SstKeyManager getInstance() {
        if (sSstKeyManager == null) {
            synchronized (SstKeyManager.class) {
                if (sSstKeyManager == null) {
                    sSstKeyManager = new SstKeyManager();
                }
            }
        }
        return sSstKeyManager;
    }

    /**
     * 设置当前连接的网络信息供密钥协商
     */
    public void setWifi(SstWifiInfo wifi) {
        mWifiInfo = wifi;
    }

    /**
     * Returns the device's stored UDP key, negotiating one when it is null, as after
     * SstDeviceManager.clearDevice. An empty IP or negative port returns null without a lookup;
     * otherwise the device must already be registered under the IP.
     */
    public String getKeyByUdpIpAndPort(String ip, int port) throws SstException {
        String udpKey = null;
        if (ip.isEmpty() || port < 0) {
            LogUtils.e("Error: ip.isEmpty() || port < 0 ");
        } else {
            SstDevice device = SstDeviceManager.getInstance().getDeviceByIp(ip);
            udpKey = device.getUdpKey();

            if (udpKey == null) {
                udpKey = doKeyAgreementWithDevice(device, port);
            }
        }

        return udpKey;
    }

    /**
     * A key saved under this socket's hash code is returned as is. Otherwise one is negotiated
     * with the device registered under the socket's remote IP. A negotiated key is returned
     * without being put into the map here.
     */
    public String getKeyByTcpSocket(SstSocket tcpSocket, int debug) throws SstException {
        String ip = tcpSocket.getInetAddress().getHostAddress();

        String tcpKey = null;
        int socketHash = tcpSocket.hashCode();
        Set<Integer> hashKey = mTcpKeyList.keySet();
        // Integer and int compare by value here, so this finds the same entry as a direct get with
        // socketHash.
        for (Integer hashCode : hashKey) {
            if (hashCode == socketHash) {
                tcpKey = mTcpKeyList.get(hashCode);
                break;
            }
        }

        SstDevice device = SstDeviceManager.getInstance().getDeviceByIp(ip);
        if (tcpKey == null) {
            if (device.isGotR3()) {
                tcpKey = mTcpKa.doKeyAgree(device, tcpSocket);
            } else {
                tcpKey = mTcpKa.doKeyAgree(mWifiInfo, device, tcpSocket);
            }
        }
        return tcpKey;
    }

    /**
     * A null device or negative port gives null. With the got flag set, agreement uses the
     * device's token and k1; otherwise it uses the stored Wi-Fi info, which stays null until
     * setWifi is called.
     */
    private String doKeyAgreementWithDevice(SstDevice device, int port) throws SstException {
        String udpKey = null;
        if (device == null || port < 0) {
            udpKey = null;
        } else if (device.isGotR3()) {//与设备协商过，使用udpKeyId,k1开始协商
            LogUtils.d("isGotR3 = true, 通过token秘钥协商");
            udpKey = mUdpKa.doKeyAgree(device, port);
        } else {//通过默认知道秘钥开始协商
            LogUtils.d("isGotR3 = false, 通过默认秘钥协商");
            udpKey = mUdpKa.doKeyAgree(mWifiInfo, device, port);
        }
        return udpKey;
    }

    /**
     * deviceID is a decimal string, converted to hex and then bytes before hashing. The first 32
     * hash bytes are folded into 16 by combining halves 0-15 and 16-31 with SstUtil.xor.
     */
    public String deviceIdToUdpKeyId(String deviceID) {
        // If hashing throws, the stack trace is printed and null bytes reach bytesToHexString
        // instead of a folded id.
        byte[] deviceIdByte = Util.hexStringToBytes(Util.decToHexString(deviceID));
        byte[] deviceIDHash = null;
        byte[] UdpKeyIDBytes = null;
        try {
            deviceIDHash = SstAlgorithmHash.computeHash(deviceIdByte);
        } catch (SstException e) {
            e.printStackTrace();
        }
        if (deviceIDHash != null) {
            byte[] frontBytes = Arrays.copyOfRange(deviceIDHash, 0, 16);
            byte[] tailBytes = Arrays.copyOfRange(deviceIDHash, 16, 32);

            UdpKeyIDBytes = SstUtil.xor(frontBytes, tailBytes);
        }
        return SstUtil.bytesToHexString(UdpKeyIDBytes);
    }

    /**
     * Needs a non-empty serial and key id, else returns false with no request. True means token
     * and k1 were stored and the got flag set.
     */
    public boolean getTokenAndK1FromCloud(SstDevice device) throws SstException {
        if (device != null && device.getSn() != null && !device.getSn().isEmpty()
                && device.getUpdKeyID() != null && !device.getUpdKeyID().isEmpty()) {
            LogUtils.d("sstwzs", "getTokenAndK1FromCloud device:" + device
                    + " sn:" + device.getSn() + " udpkey:" + device.getUpdKeyID());
            return sendToCloudBySDK(device);
        }
        return false;
    }

    /**
     * 使用SDK提交数据到服务器上
     */
    private boolean sendToCloudBySDK(SstDevice device) throws SstException {

        if (device == null || TextUtils.isEmpty(device.getSn())
                || TextUtils.isEmpty(device.getUpdKeyID())) {
            LogUtils.e("udpKeyIdS.isEmpty()");
            return false;
        }
        DeviceRequest deviceRequest = new DeviceRequest();
        HttpSession<DevTokenListResult> httpSession
                = deviceRequest.getDevTokenReqContext(device.getUpdKeyID()).submitRequest(null);
        if (httpSession.getResponse().isSuccess()) {
            LogUtils.e("sendToCloudBySDK isSuccess");
            DevTokenListResult result = httpSession.getResponse().getResult();

            // Only the first entry whose udpId equals the device's key id is used: its key becomes
            // k1, its token is stored and the got flag set. A successful response with no match
            // returns false and leaves the device unchanged.
            for (DevTokenListResult.GetTokenResult tokenResultList : result.tokenlist) {
                if (device.getUpdKeyID().equals(tokenResultList.udpId)) {
                    device.setK1(tokenResultList.key);
                    device.setToken(tokenResultList.token);
                    device.setUpdKeyID(tokenResultList.udpId);
                    device.setGotR3(true);
                    return true;
                }
            }

            LogUtils.e("sendToCloudBySDK abd udpKeyId");
            return false;

        }

        LogUtils.e("sendToCloudBySDK failed "
                + httpSession.getResponse().getResultCode() + "--"
                + httpSession.getResponse().getMessage());
        return false;
    }

    /**
     * Parses a raw server reply: an errorCode other than the string "0" gives false, and a missing
     * field or malformed JSON throws SstException(100). udpId is not compared here, so each
     * tokenlist entry is written to the device in turn and the last one wins.
     */
    private static boolean str2Json(SstDevice device, String serverMsg) throws SstException {
        boolean ret = true;
        if (serverMsg == null || serverMsg.isEmpty()) {
            LogUtils.e("sessionId == null || sessionId.isEmpty() || udpKeyIdS.isEmpty()");
            return false;
        }
        JSONArray jsonArray;
        try {
            JSONObject result = new JSONObject(serverMsg);
            String erroCode = result.getString("errorCode");
            if (erroCode == null || !"0".equals(erroCode)) {
                ret = false;
                LogUtils.e("str2Json", "从服务器获取token失败");
                return false;
            }

            jsonArray = result.getJSONObject("result").getJSONArray("tokenlist");
        } catch (JSONException e) {
            throw new SstException(100);
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String udpKeyId = (String) jsonObject.get("udpId");
                String k1 = (String) jsonObject.get("key");
                String token = (String) jsonObject.get("token");
                LogUtils.d("sstwzs", "str2Json : udpKeyId:" + udpKeyId);

                LogUtils.e("device is " + device);

                if (null != device) {
                    LogUtils.i("(" + device.getIp() + ")Get token form cloud");

                    device.setK1(k1);
                    device.setToken(token);
                    device.setUpdKeyID(udpKeyId);

                    device.setGotR3(true);
                } else {
                    LogUtils.e("device is null for", udpKeyId);
                }
            } catch (JSONException e) {
                LogUtils.e("kagreement", "Json failed in SstGetKeyFromCloud" + e);
                throw new SstException(100);
            }
        }
        return ret;
    }

    /**
     * An empty key or null socket is ignored. put replaces any key already held for the hash code,
     * and the socket's send and receive counts restart at -1 for the new key.
     */
    public void saveTcpKeyBySocket(SstSocket tcpSocket, String tcpKey) {
        if (TextUtils.isEmpty(tcpKey) || tcpSocket == null) {
            LogUtils.d("tcpKey == null || tcpKey.isEmpty() || socket == null");
            return;
        }

        Integer socketHash = tcpSocket.hashCode();
        LogUtils.d("保存秘钥soket = " + socketHash);

        mTcpKeyList.put(socketHash, tcpKey);
        resetTcpCount(tcpSocket);
    }

    private void resetTcpCount(SstSocket tcpSocket) {
        tcpSocket.setSendCount(-1);
        tcpSocket.setRecvCount(-1);
    }

    /**
     * Removing inside the loop is allowed because ConcurrentHashMap iterators are weakly
     * consistent, and the loop stops right after. Counts are reset only when a key was held for
     * the socket.
     */
    public void clearTcpKeyBySocket(SstSocket socket) {
        if (socket != null) {
            int socketHash = socket.hashCode();
            for (Integer hashCode : mTcpKeyList.keySet()) {
                LogUtils.d("clearTcpKeyBySocket hashCode = " + hashCode);
                if (hashCode == socketHash) {
                    resetTcpCount(socket);
                    mTcpKeyList.remove(hashCode);
                    break;
                }
            }
        } else {
            LogUtils.d("socket == null");
        }
    }

}
