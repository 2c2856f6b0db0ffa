/*
 * Wraps AES in CBC mode without cipher padding behind a lazily created singleton. encryptAES and
 * decryptAES each build a fresh Cipher on every call with the same 16-byte zero IV, so decryptAES
 * inverts encryptAES and the only shared state is the instance itself. NoPadding means callers
 * must supply input whose length is a multiple of 16, which BlockPaddingAES provides.
 * msgDecryption converts a hex key string to bytes before decrypting. Every JCE failure is logged
 * and rethrown as an SstException with its own numeric code.
 */
package com.branoro.msmartsdk.access.security.secsmarts.algorithmAES;

import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SST算法加解密AES
 */
public class SstAlgorithmAES {

	/**
	 * volatile, so the double-checked locking in getInstance hands other threads a fully
	 * constructed object.
	 */
	private static volatile SstAlgorithmAES sAlgorithmAes = null;

	/**
	 * The outer check skips locking once the instance exists. The inner check, made under the
	 * class lock, keeps two racing threads from both constructing one.
	 */
	public static SstAlgorithmAES getInstance() {
		if (null == sAlgorithmAes) {
			synchronized (SstAlgorithmAES.class) {
				if (null == sAlgorithmAes) {
					sAlgorithmAes = new SstAlgorithmAES();
				}
			}
		}

		return sAlgorithmAes;
	}

	/**
	 * A 16, 24 or 32 byte key selects AES-128/192/256. Any other key length fails in init with
	 * InvalidKeyException and code 203. A plain array whose length is not a multiple of 16 fails
	 * in doFinal with IllegalBlockSizeException and code 204.
	 */
	public byte[] encryptAES(byte[] plain, byte[] key) throws SstException {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			try {
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
						new byte[16]));
			} catch (InvalidAlgorithmParameterException e) {
				LogUtils.e("encryptAES error", e.getMessage());
				throw new SstException(200);
			}

			return cipher.doFinal(plain);

		} catch (NoSuchAlgorithmException e) {
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(201);
		} catch (NoSuchPaddingException e) {
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(202);
		} catch (InvalidKeyException e) {
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(203);
		} catch (IllegalBlockSizeException e) {
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(204);
		} catch (BadPaddingException e) {
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(205);
		}
	}

	/**
	 * An empty array or one already a multiple of 16 comes back as the same array. Otherwise the
	 * length is rounded up, e.g. 18 gives 18 + 16 - 2 = 32. The whole new array is filled with
	 * random characters from 0-9a-f, and the input is then copied over the front, so only the tail
	 * keeps the random bytes.
	 */
	public byte[] BlockPaddingAES(byte[] plain) {
		if (plain.length % 16 != 0) {
			byte[] newPlain = new byte[plain.length + 16 - plain.length % 16];
			Random rd = new Random();
			for (int i = 0; i < newPlain.length; i++) {
				int index = rd.nextInt(16);
				newPlain[i] = (byte) "0123456789abcdef".charAt(index);
			}
			System.arraycopy(plain, 0, newPlain, 0, plain.length);
			plain = newPlain;
		}
		return plain;
	}

	/**
	 * The string goes through SstUtil.hexStringToBytes, and the resulting bytes are used directly
	 * as the AES key.
	 */
	public byte[] msgDecryption(byte[] plainBuf, String mKey)
			throws SstException {

		byte[] msgKey = SstUtil.hexStringToBytes(mKey);

		return decryptAES(plainBuf, msgKey);

	}

	/**
	 * Uses the same mode and IV as encryptAES, and buf must again be a multiple of 16 bytes.
	 * Failures map to codes 210-215, separate from the 200-205 codes of encryptAES.
	 */
	public byte[] decryptAES(byte[] buf, byte[] keyByte) throws SstException {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(keyByte, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			try {
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
						new byte[16]));
			} catch (InvalidAlgorithmParameterException e) {
				LogUtils.e("encryptAES error", e.getMessage());
				throw new SstException(210);
			}

			return cipher.doFinal(buf);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(211);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(212);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(213);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(214);
		} catch (BadPaddingException e) {
			e.printStackTrace();
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(215);
		}

	}

}
