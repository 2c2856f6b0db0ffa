package com.branoro.msmartsdk.sndecode;

/**
 * 混淆SN的解码。混淆SN为 40 位：32 位 SN 加 8 位校验（SN 的 MD5 前 8 位），
 * 按 GlobalSettings.ConfusionKey 打乱位置——混淆串第 i 位取自原串第 ConfusionKey[i] 位（从 1 数起）。
 */
public class SNCDecryptor {

	private static final int SN_LENGTH = 32;

	/**
	 * @param culturedSn 混淆SN
	 * @param verify     是否核对校验位
	 */
	public DecryptionCode Decode(String culturedSn, boolean verify) {
		int[] key = GlobalSettings.ConfusionKey;
		if (culturedSn == null || culturedSn.length() != key.length) {
			return new DecryptionCode(null);
		}
		char[] plain = new char[key.length];
		for (int i = 0; i < key.length; i++) {
			plain[key[i] - 1] = culturedSn.charAt(i);
		}
		String sn = new String(plain, 0, SN_LENGTH);
		String check = new String(plain, SN_LENGTH, key.length - SN_LENGTH);
		if (verify && !MD5Encoder.encode32(sn).substring(0, check.length()).equalsIgnoreCase(check)) {
			return new DecryptionCode(null);
		}
		return new DecryptionCode(sn);
	}
}
