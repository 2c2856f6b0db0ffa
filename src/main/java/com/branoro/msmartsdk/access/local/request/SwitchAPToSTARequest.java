/*
 * The payload is always the single byte 0x02 and has no fields.
 */
package com.branoro.msmartsdk.access.local.request;

/**
 * <p>
 * 通知AP设备配置完成，通知对方AP-STA切换
 */
public class SwitchAPToSTARequest {

	public byte[] toBytes(){
		return new byte[]{0x02};
	}
}
