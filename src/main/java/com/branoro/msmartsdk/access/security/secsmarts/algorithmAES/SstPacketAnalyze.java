/*
 * Turns received SST packets into plaintext and wraps outgoing messages into SST packets, over UDP
 * and TCP. On receipt, the packet's mark and the command nibble of head byte 5 decide between
 * passing a plain body through and decrypting with SstAlgorithmAES. After decrypting, head +
 * decrypted body + hash are rebuilt and verified with SstAlgorithmHash, and the 2-byte counter is
 * checked against device (UDP) or socket (TCP) state. On sending, that counter is advanced and
 * prefixed to the message, padded to 16 bytes, hashed with the head, encrypted, and followed by
 * the hash. Keys come from SstKeyManager and devices from the SstDeviceManager singleton.
 */
package com.branoro.msmartsdk.access.security.secsmarts.algorithmAES;

import android.annotation.SuppressLint;

import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keyagreement.SstKeyAgreeMsgDealer;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstSetting;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.net.DatagramPacket;
import java.util.Arrays;

/**
 * 将udp或tcp报解析出明文
 */
public class SstPacketAnalyze {

	private SstDeviceManager mDeviceManager;

	// SST 标识头
	public final byte[] MARK = { (byte) 0x83, (byte) 0x70 };

	public SstPacketAnalyze() {
		mDeviceManager = SstDeviceManager.getInstance();
	}

	/**
	 * The low nibble 0x0f marks plain transport, so 0x2f is plain and 0x23 is command 3. A null or
	 * empty command also counts as plain.
	 */
	private boolean isPlainTrans(byte[] command) {
		if (null == command || command.length <= 0
				|| (command[0] & 0x0f) == 0x0f)
			return true;
		else
			return false;
	}

	/**
	 * 判断tcp buf 是否是SST报文
	 *
	 * @return true false
	 */
	public boolean isSstPackage(byte[] buf) {
		// Null buffers and buffers shorter than the two mark bytes are rejected before the
		// comparison with MARK.
		return buf != null && buf.length >= 2
				&& SstUtil.compareBytes(MARK, buf);
	}

	/**
	 * UDP 报文解析
	 * 
	 * @return true false
	 * @throws SstException
	 */
	@SuppressLint("NewApi")
	public boolean udpPacketAnalyze(DatagramPacket packet) throws SstException {

		// 获取报文内容
		byte[] sstBuf = Arrays.copyOfRange(packet.getData(), 0,
				packet.getLength());
		byte[] secBuf = Arrays.copyOfRange(sstBuf, 0, 2);
		String Ip = packet.getAddress().getHostAddress();
		SstDevice device = mDeviceManager.getDeviceByIp(Ip);
		// An unknown sender IP is registered before any check, so the legacy flag below always has
		// a device to go on.
		if (device == null) {
			device = mDeviceManager.addDeviceByIp(Ip);
		}
		// 报文包头不是SST0
		if (!Arrays.equals(secBuf, SstUtil.hexStringToBytes("8370"))) {
			// A packet without the mark is handed on raw only while legacy support is on;
			// otherwise the method reports false.
			if (SstSetting.SUPPORT_LEGACY) {
				device.setLegacy(true);
				// 低智 明文
				packet.setData(sstBuf);
				return true;
			} else {
				return false;
			}
		} else {
			device.setLegacy(false);
		}

		// A plain packet holds at least its 8-byte head and the 16-byte UDP key id
		if (sstBuf.length < 8 + 16 || !isSstPackage(sstBuf)) {
			throw new SstException(214);
		}

		SstAnalyze udpAnanlyzer = new SstAnalyze(SstAnalyze.ANALYZE_UDP);

		byte[] sstHead = udpAnanlyzer.getHead(sstBuf);
		byte[] sstCommand = udpAnanlyzer.getCmd(sstHead);
		// The ID is read from the last 16 bytes before the command is known, and only the plain
		// branch stores it.
		byte[] udpID = udpAnanlyzer.getUdpID(sstBuf);

		// udp明文传输模式
		if (isPlainTrans(sstCommand)) {

			byte[] plainText = udpAnanlyzer.getPlainText(sstBuf);

			// 判断UDP报文密钥密钥正确性
			String msg = new String(plainText);
			// A plain body that reads exactly ERROR drops the device and fails with code 114.
			if ("ERROR".equals(msg)) {
				// 设备返回ERROR，清除设备
				mDeviceManager.clearDevice(device);

				throw new SstException(114);
			}
			// 更新udpID
			mDeviceManager.setDeviceUdpKeyId(device, udpID);

			// 报文解析成功，返回明文
			packet.setData(plainText);

		} else {

			// Looks the device up by IP again; it is the same entry registered above.
			String key = mDeviceManager.getDeviceByIp(Ip).getUdpKey();
			if (key == null) {
				throw new SstException(213);
			}
			// An encrypted packet holds its 6-byte head, one 16-byte block, the 32-byte hash and the UDP key id
			if (sstBuf.length < 6 + 16 + 32 + 16) {
				throw new SstException(214);
			}

			byte[] encryBuf = udpAnanlyzer.getCipherText(sstBuf);

			// The key string is hex-decoded inside msgDecryption, so the ciphertext length must be
			// a multiple of 16.
			byte[] decryBuf = SstAlgorithmAES.getInstance().msgDecryption(
					encryBuf, key);

			// 重放攻击中Count的验证
			int recvCount = udpAnanlyzer.getCount(decryBuf);
			device.setUdpCount(recvCount);

			// Hash的验证
			byte[] sstHash = udpAnanlyzer.getHash(sstBuf);
			// The sender hashed head plus padded plaintext, so the hash is checked over this
			// rebuilt plaintext form, not over the ciphertext.
			byte[] allData = new byte[sstHead.length + decryBuf.length
					+ sstHash.length];
			System.arraycopy(sstHead, 0, allData, 0, sstHead.length);
			System.arraycopy(decryBuf, 0, allData, sstHead.length,
					decryBuf.length);
			System.arraycopy(sstHash, 0, allData, sstHead.length
					+ decryBuf.length, sstHash.length);

			// 去除加密时添加数据
			int addNum = udpAnanlyzer.getAddNum(sstBuf);
			// Drops the 2-byte counter and the padding count from the high nibble. A 32-byte body
			// with addNum 14 keeps bytes 2 to 17, which is 16 bytes.
			byte[] plainText = Arrays.copyOfRange(decryBuf, 2, decryBuf.length
					- addNum);
			LogUtils.d("udpPacketAnalyze Ip " + Ip + " plainText:"
					+ Util.bytesToHexString2(plainText));
			// 设置返回的明文
			packet.setData(plainText);
			// 先更改长度以校验Hash
			udpAnanlyzer.setLength(allData);

			// setLength has just lowered the length field by the ID length, because the rebuilt
			// buffer carries no ID. The hash is checked first. Only an intact packet reaches the
			// device counter check, and a failed counter check also clears the device.
			if (!SstAlgorithmHash.checkHash(allData)) {
				// udp的数据被修改过
				LogUtils.e("Attention：UdpData is modified!!!");
				throw new SstException(331);
			} else if (!device.checkIsUdpRepeat(recvCount)) {
				// udp数据包cout出错，重放攻击
				mDeviceManager.clearDevice(device);
				LogUtils.e("Attention：UdpData's count is wrong!!!");
				throw new SstException(35);
			}

		}

		return true;
	}

	/**
	 * TCP 报文解析
	 * 
	 * @throws SstException
	 */
	@SuppressLint("NewApi")
	public byte[] tcpDataAnalyze(byte[] sstBuf, SstDevice device,
			SstSocket socket, byte[] k1)
					throws SstException {
		byte[] plainText = null;
		// Returns null for a legacy device while legacy support is off. It also returns null when
		// the command is neither 1 nor 3, since the switch then leaves plainText unset.
		if (device.isLegacy()) {
			if (SstSetting.SUPPORT_LEGACY) {
				plainText = sstBuf;
			}
		} else {
			// Status 0 is logged as AP mode and returns the raw buffer unchanged; msg2TcpSst
			// likewise skips encryption in that state.
			if (device.getStatus() == 0) {
				LogUtils.d("socket = " + socket.hashCode()
						+ "device: " + device.getIp() + "is DEVICE_STATUS_AP");
				plainText = sstBuf;
			} else {
				// Reading byte 5 below needs at least six bytes.
				if (!isSstPackage(sstBuf) || sstBuf.length < 6) {
					throw new SstException(214);
				}
				// Plain TCP bodies start after an 8-byte prefix and run to the end, because no ID
				// is trimmed.
				if ((sstBuf[5] & 0x0f) == 0x0f) {// 明文传输
					SstAnalyze tcpAnanlyzer = new SstAnalyze(SstAnalyze.ANALYZE_TCP);
					plainText = tcpAnanlyzer.getPlainText(sstBuf);

					// 判断TCP报文密钥密钥正确性
					String msg = new String(plainText);
					if ("ERROR".equals(msg)) {
						LogUtils.e("socket: " + socket.hashCode() + " ERROR");
						// 设备返回ERROR，清除设备
						mDeviceManager.clearDevice(device, socket);
						throw new SstException(114);
					}
				} else {
					// Encrypted packets must hold more than the 8-byte prefix before the command
					// is dispatched.
					if (sstBuf.length <= 8) {
						LogUtils.e("socket: " + socket.hashCode() + " 数据包长度问题, sstBuf.length=" + sstBuf.length);
						throw new SstException(500);
					}
					byte command = (byte) (sstBuf[5] & 0x0f);

					// 判断命令 进行相关处理
					switch (command) {
					case 1:// 分协商
						LogUtils.e("socket: " + socket.hashCode() + " SstSetting.RESPONSE_CMD");
						plainText = decodeTcpKeyAgreementPackage(sstBuf,
								device, socket, k1);
						break;
					case 3:// 数据

						// The key index argument here is 2, while msg2TcpSst fetches index 0.
						String key = SstKeyManager.getInstance()
								.getKeyByTcpSocket(socket, 2);

						plainText = decodeTcpDataPackage(sstBuf, device,
								socket, key);
						break;
					}
				}
			}
		}

		return plainText;

	}

	/**
	 * TCP Key Agreement 报文解析
	 * 
	 * @throws SstException
	 */
	private byte[] decodeTcpKeyAgreementPackage(byte[] sstBuf,
			SstDevice device, SstSocket socket, byte[] k1) throws SstException {
		byte[] plainText;
		// Without k1 the method yields null instead of throwing, and the caller returns that null.
		if (k1 == null) {
			LogUtils.i("k1 is null, ip: " + device.getIp()
					+ "socket hashCode: = "
					+ socket.hashCode());
			plainText = null;
		} else {
			SstKeyAgreeMsgDealer kaMsgDealer = new SstKeyAgreeMsgDealer();
			byte[] received = kaMsgDealer.kaTcpAnalyze(sstBuf,
					SstUtil.bytesToHexString(k1));
			plainText = SstUtil.xor(k1, received);

		}
		return plainText;
	}

	/**
	 * TCP有消息流的Data Package 解析
	 * 
	 * @param sstBuf
	 *            数据包
	 * @param device
	 *            设备
	 * @throws SstException
	 */
	private byte[] decodeTcpDataPackage(byte[] sstBuf, SstDevice device,
			SstSocket socket, String key) throws SstException {
		byte[] plainText;
		byte[] decryBuf;
		byte[] allData;
		// A missing key also yields null rather than an exception.
		if (key == null) {
			LogUtils.i("key is null, ip: " + device.getIp()
					+ "socket hashCode: = "
					+ socket.hashCode());
			plainText = null;
		} else {
			SstAnalyze tcpAnanlyzer = new SstAnalyze(SstAnalyze.ANALYZE_TCP);
			byte[] encryBuf = tcpAnanlyzer.getCipherText(sstBuf);

			decryBuf = SstAlgorithmAES.getInstance().msgDecryption(encryBuf,
					key);

			// 将解密后的数据与sstBuf重新拼接起来 为的是计算hash
			byte[] sstHead = tcpAnanlyzer.getHead(sstBuf);

			byte[] sstHash = tcpAnanlyzer.getHash(sstBuf);

			allData = new byte[sstHead.length + decryBuf.length
					+ sstHash.length];

			System.arraycopy(sstHead, 0, allData, 0, sstHead.length);

			System.arraycopy(decryBuf, 0, allData, sstHead.length,
					decryBuf.length);

			System.arraycopy(sstHash, 0, allData, sstHead.length
					+ decryBuf.length, sstHash.length);

			// 重放攻击中Count的验证
			int recvCount = tcpAnanlyzer.getCount(decryBuf);
			// Hash的验证
			if (!SstAlgorithmHash.checkHash(allData)) {
				// tcp的数据被修改过
				LogUtils.e("socket: "
						+ socket.hashCode() + "Attention:TcpData is modified!!!");
				// A hash mismatch drops both the device and the socket, then fails with code 332.
				mDeviceManager.clearDevice(device, socket);
				throw new SstException(332);
			} else {
				// The stored counter is bumped first, so an incoming count must be at least one
				// above the last accepted count. The only wrap allowed is 0 arriving when the
				// bumped value is 0xfffe. For example, stored 5 becomes 6: a count of 6 or 9
				// passes and is stored, while 5 fails with code 34.
				socket.setRecvCount(socket.getRecvCount() + 1);
				if (!((socket.getRecvCount() == 0xfffe && recvCount == 0)
						|| recvCount >= socket.getRecvCount())) {
					mDeviceManager.clearDevice(device, socket);
					LogUtils.e("Attention:TcpData occur replay attack!!!, recvCount = "
							+ recvCount + " socket getRecvCount() = "
							+ socket.getRecvCount());
					throw new SstException(34);
				} else {
					socket.setRecvCount(recvCount);
					int addnum = tcpAnanlyzer.getAddNum(sstBuf);

					// Removes the 2-byte counter and the high-nibble padding count from the
					// decrypted body.
					plainText = Arrays.copyOfRange(decryBuf, 2,
							decryBuf.length - addnum);
				}

			}
		}

		return plainText;
	}

	/**
	 * 加密 发送UDP报文
	 * 
	 * @throws SstException
	 */
	public byte[] msg2UdpSst(byte[] msg, String Ip, int port)
			throws SstException {

		// Broadcast messages go out unchanged, with no counter, head or encryption.
		if (!"255.255.255.255".equals(Ip)) {
			// 存在Key
			SstDevice device = mDeviceManager.getDeviceByIp(Ip);
			// A unicast send needs a known device that already holds a UDP key ID, otherwise it
			// fails with code 22224.
			if (device == null || device.getUpdKeyID() == null) {
				throw new SstException(22224);
			}
			int msgLen = msg.length;
			byte[] totalMsg = new byte[msgLen + 2];
			// 首先新设置Count
			// udp的udpCount进行累加
			device.setUdpCount(device.getUdpCount() + 1);// +1后发送
			// The counter is advanced before use, so a device starting at 0 sends 1 first.
			byte[] sstCount = int2bytes(device.getUdpCount());
			LogUtils.d("Sstcount", "" + device.getUdpCount());
			System.arraycopy(sstCount, 0, totalMsg, 0, sstCount.length);
			// 然后将Count拼接在msg前面
			System.arraycopy(msg, 0, totalMsg, sstCount.length, msgLen);

			// 1.封装Head
			byte[] sstHead = getHead(msg);

			// A legacy device returns msg as passed while legacy support is on, and null
			// otherwise. In both cases the UDP count has already been advanced.
			if (device.isLegacy()) {
				if (!SstSetting.SUPPORT_LEGACY) {
					msg = null;
				}
			} else {
				String key = SstKeyManager.getInstance().getKeyByUdpIpAndPort(
						Ip, port);
				if (key == null) {
					throw new SstException(11);
				}

				// 2.AES的算法
				SstAlgorithmAES aesAlgorithm = SstAlgorithmAES.getInstance();

				// 分组填充
				byte[] toCodeMsg = aesAlgorithm.BlockPaddingAES(totalMsg);

				// 将加密前的数据进行Hash
				byte[] toCodeMsgAndHead = new byte[sstHead.length
						+ toCodeMsg.length];
				// The hash covers head plus padded plaintext, which matches the allData rebuilt by
				// the receiving side.
				System.arraycopy(sstHead, 0, toCodeMsgAndHead, 0, sstHead.length);
				System.arraycopy(toCodeMsg, 0, toCodeMsgAndHead, sstHead.length,
						toCodeMsg.length);

				// 算Hash
				byte[] sstHash = SstAlgorithmHash.computeHash(toCodeMsgAndHead);

				// 加密
				byte[] msgCode = aesAlgorithm.encryptAES(toCodeMsg,
						SstUtil.hexStringToBytes(key));

				// 3. 封装Hash
				msg = new byte[sstHead.length + msgCode.length + sstHash.length];
				// The output layout is head, then ciphertext, then the 32-byte hash, with no UDP
				// ID appended.
				System.arraycopy(sstHead, 0, msg, 0, sstHead.length);
				System.arraycopy(msgCode, 0, msg, sstHead.length, msgCode.length);
				System.arraycopy(sstHash, 0, msg, sstHead.length
						+ msgCode.length, sstHash.length);
			}
		}
		return msg;
	}

	/**
	 * 加密 发送TCP报文
	 * 
	 * @param socket
	 *            用于校验重放攻击
	 * @throws SstException
	 */
	public byte[] msg2TcpSst(SstSocket socket, byte[] msg, SstDevice device)
			throws SstException {
		// Legacy devices get the message unencrypted, or null while legacy support is off.
		if (device.isLegacy()) {
			if (!SstSetting.SUPPORT_LEGACY) {
				msg = null;
			}
		} else {
			if (device.getStatus() != 0) {// AP状态下不加密
				int msgLen = msg.length;
				byte[] totalMsg = new byte[msgLen + 2];
				// 首先新设置Count
				// tcp的sendCount进行累加
				socket.setSendCount(socket.getSendCount() + 1);
				// The send counter is advanced before it is read, so each packet on a socket
				// carries the next value.
				int count = socket.getSendCount();
				byte[] sstCount = int2bytes(count);

				// 然后将Count拼接在msg前面
				System.arraycopy(sstCount, 0, totalMsg, 0, sstCount.length);
				System.arraycopy(msg, 0, totalMsg, sstCount.length, msgLen);

				// 1.封装Head
				byte[] sstHead = getHead(msg);

				// 2.AES的算法
				SstAlgorithmAES aesAlgorithm = SstAlgorithmAES.getInstance();

				// 分组填充
				byte[] toCodeMsg = aesAlgorithm.BlockPaddingAES(totalMsg);

				// 将加密前的数据进行Hash
				byte[] toCodeMsgAndHead = new byte[sstHead.length
						+ toCodeMsg.length];
				System.arraycopy(sstHead, 0, toCodeMsgAndHead, 0, sstHead.length);
				System.arraycopy(toCodeMsg, 0, toCodeMsgAndHead, sstHead.length,
						toCodeMsg.length);

				// 算Hash
				byte[] sstHash = SstAlgorithmHash.computeHash(toCodeMsgAndHead);

				// The key is fetched only after hashing. If it is null the method returns null,
				// even though the send counter has already been advanced.
				String key = SstKeyManager.getInstance().getKeyByTcpSocket(
						socket, 0);
				if (key == null) {
					LogUtils.e("key is null, 无法进行秘钥协商");
					msg = null;
				} else {
					// 加密
					byte[] msgCode = aesAlgorithm.encryptAES(toCodeMsg,
							SstUtil.hexStringToBytes(key));

					// 3. 封装Hash
					msg = new byte[sstHead.length + msgCode.length
							+ sstHash.length];
					// The output layout is head, then ciphertext, then hash.
					System.arraycopy(sstHead, 0, msg, 0, sstHead.length);
					System.arraycopy(msgCode, 0, msg, sstHead.length,
							msgCode.length);
					System.arraycopy(sstHash, 0, msg, sstHead.length
							+ msgCode.length, sstHash.length);
				}

			}
		}
		return msg;
	}

	/**
	 * 用于封装SST协议头
	 */
	private byte[] getHead(byte[] mBuf) {
		// The length field is mBuf.length + 32 when mBuf.length + 2 fills whole blocks. Otherwise
		// it is ((mBuf.length + 2) / 16) * 16 + 46. For example, a 14-byte message gives 46 and a
		// 16-byte message gives 62.
		int totalLength = 0;
		byte[] isPlain = new byte[2];
		isPlain[0] = 0x20;// 00100000 密文
		byte[] sstHead = new byte[6];
		int cat = 2;
		if ((mBuf.length + cat) % 16 == 0) {
			totalLength = mBuf.length + 32;// 32是HASH摘要的长度
		} else {
			totalLength = ((mBuf.length + cat) / 16) * 16 + 16 + 14 + 16;
		}

		byte[] Length = new byte[] { (byte) ((totalLength >> 8) & 0xFF),
				(byte) (totalLength & 0xFF) };

		System.arraycopy(MARK, 0, sstHead, 0, MARK.length);

		System.arraycopy(Length, 0, sstHead, 2, Length.length);

		// Byte 5 is then overwritten. Its high nibble is the padding count 16 - (len + 2) % 16,
		// and its low nibble is 6. With len 16 it becomes 0xE6. When len + 2 is a multiple of 16
		// the count is 16, whose bit shifts out of the byte, leaving 0x06; this matches
		// BlockPaddingAES adding no bytes.
		System.arraycopy(isPlain, 0, sstHead, 4, isPlain.length);

		// 高4位为填充字节数
		sstHead[5] = (byte) ((16 - (mBuf.length + cat) % 16 & 0xFF) << 4 | 0x06);

		return sstHead;
	}

	/**
	 * 将int转换为2个byte
	 */
	private byte[] int2bytes(int count) {
		byte[] sstCount = new byte[2];
		sstCount[0] = (byte) ((count >> 8) & 0xFF);
		sstCount[1] = (byte) ((count) & 0xFF);
		return sstCount;

	}

}
