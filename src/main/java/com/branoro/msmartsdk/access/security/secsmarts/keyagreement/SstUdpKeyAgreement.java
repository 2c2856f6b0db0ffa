/*
 * Runs key agreement with a device over UDP, using its IP and a given port. The Wi-Fi path
 * encrypts a random 32-byte K1 under a key derived from SSID, password and MAC. The token path
 * sends header plus token and uses the device's stored K1. getKey sends from an ephemeral socket,
 * waits on that same socket for the device's reply, then validates and decrypts it and XORs it
 * with K1 to form the key. The key is stored on the device with setUdpKey.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keyagreement;

import android.util.Log;

import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstWifiInfo;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

/**完成udp的密钥协商功能
 */
public class SstUdpKeyAgreement {

	private SstKeyAgreeMsgDealer mKaMsgDealer;


	public SstUdpKeyAgreement() {
		mKaMsgDealer = new SstKeyAgreeMsgDealer();
	}



	//用WIFI SSID和Password进行密钥协商
	  public String doKeyAgree(SstWifiInfo wifiInfo, SstDevice device, int destPort)throws SstException {

	    String k = mKaMsgDealer.getR3(wifiInfo.getSsid(), wifiInfo.getPassword(), SstUtil.hexStringToBytes(device.getMac()));


	    byte[] K1=new byte[32];
	    new SecureRandom().nextBytes(K1);


	    byte[] data = mKaMsgDealer.kaMsg2Sst(K1, k);

	    String key = getKey(data,device,destPort,K1);

	    device.setUdpKey(key);

	    return key;

	  }


	public String doKeyAgree(SstDevice device, int destPort) throws SstException {

		String key = null;

		//获取token
		String token = device.getToken();
		if(token == null ){
			LogUtils.e("Token is null");
			return key;
		}

		//获得密钥协商秘钥K1
		byte[] K1 = SstUtil.hexStringToBytes(device.getK1());

		//密钥协商报文由信息头和token组成
		byte[] data = mKaMsgDealer.kaToken2Sst(SstUtil.hexStringToBytes(token));

		// If the token packet is null, getKey returns null and that null is stored as the device's
		// UDP key.
		key = getKey(data, device, destPort,K1);
		device.setUdpKey(key);
		return key;
	}



	private String getKey(byte[] data,SstDevice device, int destPort, byte[] K1) throws SstException{

		String key = null;

		if(data == null){
			return key;
		}

		DatagramSocket kaUdpSend = null;

		//回复在发送所用的本地端口上接收
		int localport =0;
		String dstIp=device.getIp();

		try {
			kaUdpSend = new DatagramSocket();
			
        	DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(dstIp), destPort);
			kaUdpSend.send(packet);
			// A non-zero local port marks a completed send; the finally block closes the socket
			// only while the port is still 0, so a socket that has sent stays open for the reply.
			localport = kaUdpSend.getLocalPort();

		} catch (UnknownHostException e) {
			LogUtils.e("KeyAgreement failed in " + SstUdpKeyAgreement.class.getSimpleName() + ":" + e.getMessage());
			throw new SstException(112);
		} 
		catch (IOException e) {
			LogUtils.e("Udp Send failed in " + SstUdpKeyAgreement.class.getSimpleName() + ":" + e);
			throw new SstException(111);
		}
		finally {
			if(kaUdpSend != null && localport == 0)
				kaUdpSend.close();
		}

		DatagramSocket kaUdpRecv = kaUdpSend;
		try {

			kaUdpRecv.setSoTimeout(5*1000);// 当前超时时间5秒
			byte[] recvByte = new byte[128];
			DatagramPacket recvPacket = new DatagramPacket(recvByte,recvByte.length);
			

			Date dBefRecvTime = new Date();

			// Each receive may block for 5 seconds; packets from other addresses are dropped, and
			// the overall 5-second limit is checked only after such a packet, so stray packets
			// arriving at 3 s and 6 s give code 113.
			do {

				kaUdpRecv.receive(recvPacket);

				// Compares against the textual address, so dstIp must be in the same numeric form
				// that getHostAddress returns.
				if(dstIp.equals(recvPacket.getAddress().getHostAddress())){                                           //if it from dstIp

					break;
				}

				Date dAftRecvTime = new Date();

				if(dAftRecvTime.getTime() - dBefRecvTime.getTime() > 5*1000){    //总等待时间也是5秒

					throw new SstException(113);
				}

			}while(true);

			byte[] sstBuf = Arrays.copyOfRange(recvPacket.getData(), 0, recvPacket.getLength());
			// At least the 8-byte header and the 16-byte trailer must be present, otherwise
			// getUdpPlainText would be asked for a negative length.
			if(sstBuf.length < 8 + 16){
				throw new SstException(110);
			}

			byte [] plainText = getUdpPlainText(sstBuf);
			// A reply whose middle section reads ERROR clears the device's UDP key and fails with
			// code 114.
			if("ERROR".equals(new String(plainText))){
				device.setUdpKey(null);
				throw new SstException(114);
			}

			if(sstBuf[5] != 1){//第二阶段密钥协商报文算法标示符位应为1
				throw new SstException(110);
			}


			// The hex form of K1 serves as the AES key for decrypting the reply.
			byte[] msgBuf = mKaMsgDealer.kaUdpAnalyze(recvPacket,SstUtil.bytesToHexString(K1));

			byte[] R2 = SstUtil.xor(K1, msgBuf);//得到协商后的密钥K2
			key = SstUtil.bytesToHexString(R2);

			LogUtils.d("sstwzs","getKey success");

		} 
		catch (SocketException e) {
			Log.i("kagreement", "In SstUdpKeyAgreement:" + e);
			throw new SstException(11);

		} catch (IOException e) {
			Log.i("kagreement", "In SstUdpKeyAgreement:" + e);
			// Codes thrown inside the try, such as 110, 113, 114 and 115, are rethrown unchanged;
			// timeouts map to 113 and other I/O errors to 111.
			if(e instanceof SstException)
				throw new SstException(((SstException) e).getErrCode());
			else if(e instanceof SocketTimeoutException)
				throw new SstException(113);
			else
				throw new SstException(111);
		}finally
		{
			// Closes the single socket that served as both sender and receiver, on every exit
			// path.
			if(kaUdpRecv != null)
				kaUdpRecv.close();
		}

		return key;
	}




	/**取出密钥协商阶段回复报文中的数据
	 * @param sstbuf byte[] 回复报文
	 * @return byte[] 去掉8字节头和16字节尾的数据
	 */
	protected static byte[] getUdpPlainText(final byte[] sstbuf){

		byte[] outbuf = new byte[sstbuf.length - 16 - 8];
		System.arraycopy(sstbuf, 8,outbuf,0 ,outbuf.length);
		return outbuf;
	}

}
