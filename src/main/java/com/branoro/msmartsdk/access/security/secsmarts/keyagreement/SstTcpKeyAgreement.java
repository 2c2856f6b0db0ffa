/*
 * Runs key agreement over an already-connected SstSocket. The Wi-Fi path hashes SSID, password and
 * MAC into a key, encrypts a fresh random 32-byte K1 with it and sends the result. The token path
 * sends header plus token and reuses the device's stored K1. Both paths go through getKey, which
 * writes the request, reads a 72-byte reply and hands it with K1 to SstPacketAnalyze. The hex
 * result is stored per socket in SstKeyManager, and each failure in getKey surfaces as an
 * SstException code.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keyagreement;

import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstPacketAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstWifiInfo;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Arrays;

/**完成tcp（局域网）的密钥协商功能
 ***/
public class SstTcpKeyAgreement {

	private SstKeyAgreeMsgDealer mKaMsgDealer;

	public SstTcpKeyAgreement() {
		mKaMsgDealer = new SstKeyAgreeMsgDealer();
	}

    public String doKeyAgree(SstWifiInfo wifiInfo, SstDevice device, SstSocket sstSocket) throws SstException {
            String key = null;
            byte[] deviceMac=SstUtil.hexStringToBytes(device.getMac());
            // Missing input returns null before anything is written to the socket.
            if(wifiInfo == null || wifiInfo.getSsid() == null || wifiInfo.getPassword() == null || deviceMac == null){
                return null;
            }

            String k = mKaMsgDealer.getR3(wifiInfo.getSsid(), wifiInfo.getPassword(), deviceMac);
            LogUtils.d("doKeyAgree wifi R3 computed");
            // A new K1 is made on each call; the same array goes to getKey, so the reply is
            // analyzed with the value that was sent.
            byte[] K1=new byte[32];
            new SecureRandom().nextBytes(K1);
            byte[] data = mKaMsgDealer.kaMsg2Sst(K1, k);

            key = getKey(data, K1, sstSocket, device);
            SstKeyManager.getInstance().saveTcpKeyBySocket(sstSocket, key);

        LogUtils.i("sstwzs","doKeyAgree wifi key obtained:"+(key != null));
        return key;
    }

	/**密钥协商方法，tcp方式
	 * @param device 待密钥协商设备
	 * @param sstSocket 已建立好的TCP通道
	 * @return 协商后得到的密钥
	 * @throws SstException
	 */
	public String doKeyAgree(SstDevice device,SstSocket sstSocket)throws SstException{
		
		String key = null;

		if(device == null){
			LogUtils.e("device is null");
			return key;
		}

		String token = device.getToken();
		if(token == null ){
			LogUtils.e("Token is null");
			return key;
		}

		//获得密钥协商秘钥K1
		byte[] K1 = SstUtil.hexStringToBytes(device.getK1());

		LogUtils.d(" sstwzs","doKeyAgree "
				+" ip:"+device.getIp()+" udpid:"+device.getUpdKeyID());


		// If the token does not decode, kaToken2Sst gets null and returns null, so nothing is sent
		// or saved.
		byte[] data = mKaMsgDealer.kaToken2Sst(SstUtil.hexStringToBytes(token));
		if(data == null){
			return key;
		}
		key = getKey(data,K1,sstSocket, device);
        SstKeyManager.getInstance().saveTcpKeyBySocket(sstSocket, key);
		return key;


	}

	private String getKey(byte[] data, byte[] K1,SstSocket sstSocket,SstDevice device) throws SstException{

		String key = null;

		try {

			OutputStream outputStream = sstSocket.getOutputStream();

			outputStream.write(data);

			// The timeout applies to the reads below; each blocked read waits at most 5 seconds.
			sstSocket.setSoTimeout(5*1000);

			LogUtils.i("getKeyTcp 0 start tcpSocket:"+sstSocket);
			LogUtils.i("getKeyTcp data length:"+ data.length);
			byte[] recvBuf = new byte[128];
			InputStream  inputStream = sstSocket.getInputStream();
			int recvLen = 0;
			int n;
			// Reads at most 72 bytes in total and stops early at end of stream: reads of 40 and 32
			// bytes reach 72, while a stream closed after 50 bytes fails with code 11.
			while(recvLen < 72 && (n = inputStream.read(recvBuf, recvLen, 72 - recvLen)) > 0){
				recvLen += n;
			}

			LogUtils.i("sstwzs","getKeyTcp 1  len:"+recvLen);
			if(recvLen<72){
				throw new SstException(11);
			}		

			byte [] packet=Arrays.copyOfRange(recvBuf, 0, recvLen);

			byte[] msgBuf = new SstPacketAnalyze().tcpDataAnalyze(packet,device,sstSocket,K1);

			key = SstUtil.bytesToHexString(msgBuf);

		} catch (SocketException e) {
			mySleep();
			LogUtils.e("getKeyTcp KEYAGREEMENT_FAIL"+" tcpSocket:"+sstSocket);
			throw new SstException(11);
		}   	catch (IOException e) {
			// SstException extends IOException, so codes thrown inside the try arrive here,
			// including 11 above and any code from tcpDataAnalyze; each gets a 3-second pause and
			// is rethrown with the same code.
			if(e instanceof SstException) {
				LogUtils.e("getKeyTcp SstException："+((SstException) e).getErrCode()+" tcpSocket:"+sstSocket);
				mySleep();
				throw new SstException(((SstException) e).getErrCode());
			}
			else if(e instanceof SocketTimeoutException){
				LogUtils.e("getKeyTcp RECVTIMEOUT"+" tcpSocket:"+sstSocket);
				throw new SstException(113);

			}
			else{
				LogUtils.e("Write or Read failed in " + SstTcpKeyAgreement.class.getSimpleName() + e);
				throw new SstException(111);
			}
		}
		return key;
	}



	/**
	 * Pauses 3 seconds before a failure is reported; an interrupt ends the pause early and is only
	 * printed.
	 */
	private void mySleep(){

		LogUtils.i("mySleep 3000");
		try {
			Thread.sleep(3*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}


}
