/*
 * Computes SHA-256 digests and verifies buffers that carry their own digest in the last 32 bytes.
 * checkHash splits off that tail, hashes the rest with computeHash and compares the two with
 * SstUtil.compareBytes.
 */
package com.branoro.msmartsdk.access.security.secsmarts.algorithmAES;

import android.annotation.SuppressLint;

import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SstAlgorithmHash {

	@SuppressLint("NewApi")
	public static boolean checkHash(byte[] msgAndHash) throws SstException {
		// A buffer exactly 32 bytes long hashes an empty message. A shorter one gives a negative
		// end index, so copyOfRange throws.
		int startHash = msgAndHash.length - 32;
		byte[] msg = Arrays.copyOfRange(msgAndHash, 0, startHash);
		byte[] digest = Arrays.copyOfRange(msgAndHash, startHash,
				msgAndHash.length);
		return (SstUtil.compareBytes(computeHash(msg), digest));
	}

	public static byte[] computeHash(byte[] value) throws SstException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(22);
		}
		md.update(value);
		return md.digest();
	}

}
