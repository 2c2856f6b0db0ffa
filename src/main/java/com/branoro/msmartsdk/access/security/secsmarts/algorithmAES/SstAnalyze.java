/*
 * Slices fields out of an SST packet at fixed offsets. The layout is a 6-byte head (two mark
 * bytes, a big-endian 2-byte length, then two flag bytes whose second holds the command in its low
 * nibble and the padding count in its high nibble), then the body, then a 32-byte hash, then a
 * 16-byte ID for UDP only. The constructor's protocol string only sets that ID length to 16 or 0,
 * which shifts every offset measured from the end.
 */
package com.branoro.msmartsdk.access.security.secsmarts.algorithmAES;

public class SstAnalyze {

	public static final String ANALYZE_UDP = "udp";
	public static final String ANALYZE_TCP = "tcp";

	private int mUdpIDLen = 0;
	private final int HEAD_LEN = 6;

	public SstAnalyze(String protocol) {
		if (ANALYZE_UDP.equals(protocol)) {
			mUdpIDLen = 16;
		}
	}

	protected byte[] getCipherText(byte[] buf) {
		// Takes the bytes between head and hash. A UDP buffer of 6 + 32 + 32 + 16 = 86 bytes
		// yields 32 bytes of ciphertext starting at offset 6.
		int cipherTextLen = buf.length - 32 - mUdpIDLen - HEAD_LEN;
		byte[] cipherText = new byte[cipherTextLen];
		System.arraycopy(buf, HEAD_LEN, cipherText, 0, cipherTextLen);
		return cipherText;
	}

	protected byte[] getPlainText(byte[] buf) {
		// Plain packets skip an 8-byte prefix, not the 6-byte head, and UDP also drops the
		// trailing ID. A 40-byte UDP buffer gives 40 - 16 - 8 = 16 bytes.
		int plainLen = buf.length - mUdpIDLen - 8;
		byte[] plainText = new byte[plainLen];
		System.arraycopy(buf, 8, plainText, 0, plainLen);
		return plainText;
	}

	protected byte[] getHead(byte[] buf) {
		byte[] head = new byte[HEAD_LEN];
		System.arraycopy(buf, 0, head, 0, HEAD_LEN);
		return head;
	}

	/**
	 * Reads index 5, so when given the head it returns the command and padding flag byte.
	 */
	protected byte[] getCmd(byte[] buf) {
		byte[] cmd = new byte[1];
		System.arraycopy(buf, 5, cmd, 0, 1);
		return cmd;
	}

	protected byte[] getUdpID(byte[] buf) {
		byte[] ID = null;
		if (mUdpIDLen != 0) {
			ID = new byte[16];
			System.arraycopy(buf, buf.length - mUdpIDLen, ID, 0, mUdpIDLen);
		}
		return ID;
	}

	protected byte[] getHash(byte[] buf) {
		byte[] hash = new byte[32];
		System.arraycopy(buf, buf.length - mUdpIDLen - 32, hash, 0, 32);
		return hash;
	}

	protected int getAddNum(byte[] buf) {
		// The shift sign-extends negative bytes, and the mask keeps only the former high nibble.
		// For example, 0xA6 gives 10.
		byte num = (byte) (buf[5] >> 4);
		num = (byte) (num & 0x0F);
		return num;
	}

	protected int getCount(byte[] buf) {
		byte[] countBuf = new byte[2];
		System.arraycopy(buf, 0, countBuf, 0, 2);
		// Reads a big-endian value from bytes 0-1. Callers pass the decrypted body, whose first
		// two bytes are the counter.
		int count = (int) ((countBuf[1] & 0xFF)
				| ((countBuf[0] << 8) & 0xFF00));
		return count;
	}

	public int getLength(byte[] buf) {
		byte[] length = new byte[2];
		System.arraycopy(buf, 2, length, 0, 2);
		return (length[1] & 0xFF) | ((length[0] << 8) & 0xFF00);

	}

	/**
	 * Changes the array in place and returns it. For UDP the length 0x0056 becomes 0x0046; for TCP
	 * the value is unchanged.
	 */
	protected byte[] setLength(byte[] sstBuf) {

		byte[] length = new byte[2];
		System.arraycopy(sstBuf, 2, length, 0, 2);
		int len = bytesToInt(length, 0);
		len = len - mUdpIDLen;
		byte[] buffer = intToBytes2(len);
		System.arraycopy(buffer, 0, sstBuf, 2, 2);

		return sstBuf;
	}

	protected int bytesToInt(byte[] src, int offset) {
		int value;
		value = (int) (((src[offset] & 0xFF) << 8) | (src[offset + 1] & 0xFF));
		return value;
	}

	protected byte[] intToBytes2(int value) {
		byte[] src = new byte[2];
		src[0] = (byte) ((value >> 8) & 0xFF);
		src[1] = (byte) (value & 0xFF);
		return src;
	}

}
