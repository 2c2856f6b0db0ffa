/*
 * Builds outgoing key-agreement packets and checks incoming replies, all through one shared AES
 * instance. Every outgoing packet starts with the 8-byte header from getHead, followed either by a
 * raw token or by an AES-encrypted message plus its hash. The two analyze methods take the cipher
 * after the 8-byte header and decrypt it with a hex-encoded key. They then join the plaintext with
 * the 32 hash bytes at offset 40, verify the result and throw error 115 on a mismatch. getR3 turns
 * Wi-Fi credentials and a MAC into the hex key that kaMsg2Sst encrypts with.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keyagreement;

import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmAES;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.net.DatagramPacket;
import java.util.Arrays;

/**密钥协商报文构造和解析类
 */
public class SstKeyAgreeMsgDealer {

	/**
	 * Singleton from SstAlgorithmAES, used for both the encryption and the decryption done in this
	 * class.
	 */
	private SstAlgorithmAES mAesInstance = SstAlgorithmAES.getInstance();


	/**
	 * 由token构造密钥协商报文：信息头后接token。
	 * @param token
	 * @return 密钥协商报文，token为null时返回null
	 */
	protected byte[] kaToken2Sst(byte[] token) {
		byte[] sstBuf = null;
		// Callers test for the null result instead of catching an exception.
		if(token == null){
			LogUtils.e("token is null");
			return null;
		}
		byte[] sendHead = getHead();
		// The token is appended unchanged after the header, with no encryption and no hash.
		sstBuf = new byte[sendHead.length+token.length];
		System.arraycopy(sendHead,0,sstBuf,0,sendHead.length);
		System.arraycopy(token,0,sstBuf,sendHead.length,token.length);
		return sstBuf;

	}

	/**由协商密钥消息构造协议报文
	 * @param sendMsg 密钥协商消息
	 * @param key 16进制编码的密钥协商秘钥
	 * @return byte[] 密钥协商报文
	 * @throws SstException 
	 */
	protected byte[] kaMsg2Sst(byte sendMsg[], String key) throws SstException{

		byte[] sstBuf = null;
		byte[] encryBuf = null;

		//读取协议头
		byte[] sendHead = getHead();

		//计算协商消息的哈希值
		byte[] sendHash = SstAlgorithmHash.computeHash(sendMsg);


		//协商消息AES加密
		encryBuf = mAesInstance.encryptAES(sendMsg, SstUtil.hexStringToBytes(key));	

		//对协商发送消息加密并计算哈希后，连接成最终待发送报文
    	sstBuf = new byte[sendHead.length + encryBuf.length + sendHash.length];

		// Layout: header at 0, cipher at 8, hash right after the cipher; a 32-byte cipher puts the
		// hash at offset 40, which is where the analyze methods read it.
		System.arraycopy(sendHead, 0, sstBuf, 0, sendHead.length);
		System.arraycopy(encryBuf, 0, sstBuf, sendHead.length, encryBuf.length);
		System.arraycopy(sendHash, 0, sstBuf, sendHead.length+encryBuf.length,sendHash.length);

		return sstBuf;
	}


	/**用密钥解析协议报文，获取协商后的密钥
	 * @param recvPacket 待解析的udp报文
	 * @param key String 16进制编码的密钥协商秘钥
	 * @return byte[] 解密后的协商回复消息
	 * @throws SstException 
	 */
	protected byte[] kaUdpAnalyze(DatagramPacket recvPacket, String key) throws SstException{
		//没有信息头的校验，和协议报文长度的校验
		
		//从UDP报文中取出SST原始报文
		byte[] sstBuf = Arrays.copyOfRange(recvPacket.getData(), 0, recvPacket.getLength());


		//将密文从SST原始报文中取出
		byte[] encryptMsg = getUdpCipher(sstBuf);

		//从SST原始报文中取得该协商reply消息的哈希值
		byte[] hashInPacket = Arrays.copyOfRange(sstBuf, 40, sstBuf.length-16);
		// UDP layout: 8-byte header, cipher, 32-byte hash, 16 trailing bytes; an 88-byte packet
		// gives cipher 8..40 and hash 40..72. The 64-byte buffer holds the decrypted plaintext
		// followed by those 32 hash bytes.
		byte[] checkHash = new byte[64];
		//将解密结果和Reply消息的哈希值拼接，校验哈希值
		byte[] decryBuf = mAesInstance.decryptAES(encryptMsg, SstUtil.hexStringToBytes(key));

		System.arraycopy(decryBuf,0,checkHash,0,decryBuf.length);
		System.arraycopy(hashInPacket, 0, checkHash, decryBuf.length,32);
		// checkHash judges the whole 64-byte concatenation; the copies assume a 32-byte plaintext
		// so that both halves fill the buffer.
		if(!SstAlgorithmHash.checkHash(checkHash) ){
			LogUtils.e("kagreement","udp hash校验失败");
			throw new SstException(115);

		}

		return decryBuf;

	}


	/**用密钥解析协议报文，获取协商后的密钥
	 * @param sstBuf 待解析的tcp报文
	 * @param key String 16进制编码的密钥协商秘钥
	 * @return byte[] 解密后的协商回复消息
	 * @throws SstException 
	 */
	public byte[] kaTcpAnalyze(byte[] sstBuf, String key) throws SstException{
		//没有信息头的校验，和协议报文长度的校验
		
		LogUtils.d( "kagreement","收到的Tcp报文为：" + SstUtil.bytesToHexString(sstBuf));


		//将密文从SST原始报文中取出
		byte[] encryptMsg = getTcpCipher(sstBuf);

		//解密协商回复消息
		byte[] plainText = mAesInstance.decryptAES(encryptMsg, SstUtil.hexStringToBytes(key));
		
		LogUtils.d("kagreement","收到的明文长度为："+ plainText.length);

		//从SST原始报文中取得该协商reply消息的哈希值
		byte[] hashInPacket = Arrays.copyOfRange(sstBuf, 40, sstBuf.length);
		// TCP replies carry no 16-byte trailer: a 72-byte packet gives cipher 8..40 and hash
		// 40..72, which are joined here as in the UDP path.
		byte[] checkHash = new byte[64];

		//将解密结果和Reply消息的哈希值拼接，校验哈希值
		System.arraycopy(plainText,0,checkHash,0,plainText.length);
		System.arraycopy(hashInPacket, 0, checkHash, plainText.length,32);
		if(!SstAlgorithmHash.checkHash(checkHash) ){
			LogUtils.d("kagreement", "tcp hash校验失败");
			throw new SstException(115);
		}

		LogUtils.d("kagreement", "tcp hash校验成功");
		
		return plainText;
	}


	/**从KeyAgree消息中获取需要解密的密文
	 * @param sstbuf byte[] KeyAgree消息
	 * @return byte[] 密文
	 */
	private byte[] getUdpCipher(final byte[] sstbuf){
		return Arrays.copyOfRange(sstbuf, 8, sstbuf.length-32-16);
	}
	
	private byte[] getTcpCipher(final byte[] sstbuf){
		return Arrays.copyOfRange(sstbuf, 8, sstbuf.length-32);
	}

	/**获取密钥协商消息的信息头
	 * @return byte[] 信息头
	 */
	private byte[] getHead(){
		//协议头标识，2个字节
				byte[] head = {(byte) 0x83, (byte) 0x70};
				
				//读取发送报文类型
				byte[] typeBuf = new byte[2];
				typeBuf[0] = 0x20;

				byte[] lengthBuf = new byte[8];
				//报文长度字段
				byte[] sendLen = {0, 64};

				// Header bytes: 0-1 marker, 2-3 a length field fixed at 64 whatever the payload
				// size, 4 type 0x20, 5-7 zero.
				System.arraycopy(head, 0, lengthBuf, 0, head.length);
				System.arraycopy(sendLen, 0, lengthBuf, 2, sendLen.length);
				System.arraycopy(typeBuf, 0, lengthBuf, 4, typeBuf.length);
				lengthBuf[5]=0;
				lengthBuf[6]=0;
				lengthBuf[7]=0;
				return lengthBuf;
	}
					
	/**
	 * Hashes the SSID, then the password (default-charset bytes), then the MAC, and hex-encodes
	 * the digest; callers use the result as the AES key for kaMsg2Sst.
	 */
	public String getR3(String wifiSSID, String wifiPWD, byte[] mac) throws SstException {
		
		LogUtils.d("sstwzs","getR3 ssid:"+wifiSSID+" mac："+ Util.bytesToHexString2(mac));
		
		byte[] ssid_pwd_bytes = (wifiSSID+wifiPWD).getBytes();

		byte[] data = new byte[ssid_pwd_bytes.length + mac.length];
		
		System.arraycopy(ssid_pwd_bytes, 0, data, 0, ssid_pwd_bytes.length);
		System.arraycopy(mac, 0, data, ssid_pwd_bytes.length, mac.length);
		byte[] R3bytes = SstAlgorithmHash.computeHash(data);
		return SstUtil.bytesToHexString(R3bytes);
	}



}
