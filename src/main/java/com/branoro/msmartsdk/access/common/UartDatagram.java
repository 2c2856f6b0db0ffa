/*
 * Builds and reads UART frames laid out as a 0xAA header, a length byte, device type, a frame
 * check byte, two zero bytes, message ID, two version bytes, message type, the body and a trailing
 * check code. fromDataBytes splits received bytes into these fields and keeps the array as
 * rawDataBytes, while encodeDataBytes sets the fields, computes both check bytes and assembles the
 * array. setMsgID then edits byte 6 and the last byte in place, so it needs a datagram made by one
 * of these two factories. createMessageID supplies IDs for new frames.
 */
package com.branoro.msmartsdk.access.common;

import java.util.Random;

public class UartDatagram
{
	private byte header;
	private byte length;
	private byte deviceType;
	private byte frameCheckCode;
	private byte msgID;
	private byte version;
	private byte protocolVersion;
	private byte msgType;
	private byte[] body;
	private byte checkCode;

	/**
	 * Full frame: length + 1 bytes when encoded here, or the caller's array when parsed.
	 */
	private byte[] rawDataBytes;

	public byte getMsgID()
	{
		return msgID;
	}

	public void setMsgID(byte msgID)
	{
		// The check code is recalculated from the stored fields, not from the raw bytes, before
		// being written to the last byte; rawDataBytes must be non-null.
		this.rawDataBytes[6] = msgID;
		this.msgID = msgID;
		calculateCheckCode();
		this.rawDataBytes[this.rawDataBytes.length - 1] = checkCode;
	}

	public byte[] getBody()
	{
		return body;
	}

	public byte getCheckCode()
	{
		return checkCode;
	}

	public byte getDeviceType()
	{
		return deviceType;
	}

	public byte getFrameCheckCode()
	{
		return frameCheckCode;
	}

	public byte getHeader()
	{
		return header;
	}

	public byte getLength()
	{
		return length;
	}

	public byte getMsgType()
	{
		return msgType;
	}

	public byte getProtocolVersion()
	{
		return protocolVersion;
	}

	public byte[] getRawDataBytes()
	{
		return rawDataBytes;
	}

	public byte getVersion()
	{
		return version;
	}

	public byte[] getDataBytes()
	{
		// Same array as getRawDataBytes, so a caller's edits change this datagram's frame.
		return this.rawDataBytes;
	}

	public static final byte MSG_TYPE_BASIC_INFO_QUERY = -96;// 0xA0,获取基本信息
	public static final byte MSG_TYPE_DEV_CONTROL = 2;// 0x02,设备控制
	public static final byte MSG_TYPE_DEV_QUERY = 3;// 0x03,设备状态查询
	public static final byte MSG_TYPE_DEV_RUNNING_STATE_REPORT = 4;// 0x04,设备运行状态上报
	public static final byte MSG_TYPE_DEV_RUNNING_STATE_REPORT_NEED_RESPONSE = 5;// 0x05,设备运行状态上报(需要响应)
	public static final byte MSG_TYPE_DEV_ERROR_REPORT = 6;// 0x06,故障上报
	public static final byte MSG_TYPE_DEV_ERROR_REPORT_NEED_RESPONSE = 10;// 0x0A,故障上报(需要响应)
	public static final byte MSG_TYPE_DEV_GET_SN = 7;// 0x07,获取设备SN号
	public static final byte MSG_TYPE_DEV_NET_CONNECTED = 13;// 0x0D,连接网络成功指令

	/**
	 * 根据数据包原始字节创建UartDatagram
	 */
	public static UartDatagram fromDataBytes(byte[] dataBytes)
	{
		UartDatagram ud = null;
		// Accepts any array of at least 11 bytes starting with 0xAA, the ten leading bytes plus
		// the check code; bytes 4 and 5 are not kept, and the length and check bytes are copied as
		// read.
		if (dataBytes != null && dataBytes.length >= 11 && (byte) 0xAA == dataBytes[0])
		{
			ud = new UartDatagram();
			ud.header = dataBytes[0];
			ud.length = dataBytes[1];
			ud.deviceType = dataBytes[2];
			ud.frameCheckCode = dataBytes[3];
			ud.msgID = dataBytes[6];
			ud.version = dataBytes[7];
			ud.protocolVersion = dataBytes[8];
			ud.msgType = dataBytes[9];
			// Body is everything from byte 10 up to the last byte; an 11-byte frame gives an empty
			// body.
			byte body[] = new byte[dataBytes.length - 11];
			System.arraycopy(dataBytes, 10, body, 0, dataBytes.length - 11);
			ud.body = body;
			ud.checkCode = dataBytes[dataBytes.length - 1];
			// The caller's array is kept as it is, not copied.
			ud.rawDataBytes = dataBytes;
		}
		return ud;
	}

	/**
	 * 根据数据字段编码
	 */
	public static UartDatagram encodeDataBytes(byte[] sendDataBytes, byte msgType, byte deviceType,
			byte messageID)
	{
		UartDatagram ud = new UartDatagram();
		ud.header = (byte) 0xAA;
		// length counts the ten bytes before the body plus the body, so a 3-byte body gives 13 and
		// a null body 10; the raw frame adds one byte for the check code.
		ud.length = sendDataBytes == null ? (byte) 10 : (byte) (10 + sendDataBytes.length);
		ud.deviceType = deviceType;
		// Length XOR device type; length 0x0D with type 0xAC gives 0xA1.
		ud.frameCheckCode = (byte) (ud.length ^ ud.deviceType);
		ud.msgID = messageID;
		ud.version = 0;
		ud.protocolVersion = 0;
		ud.msgType = msgType;
		ud.body = sendDataBytes;
		// The check code has to exist before fillRawData, which copies it into the last byte.
		ud.calculateCheckCode();
		ud.fillRawData();

		return ud;
	}

	private void calculateCheckCode()
	{
		// Sums every field except the header, plus each body byte, as signed values; bytes 4 and 5
		// are not included.
		int value = length + deviceType + frameCheckCode + msgID + version + protocolVersion
				+ msgType;
		if (body != null)
		{
			for (byte b : body)
			{
				value += b;
			}
		}
		// ~value + 1 equals -value, so the low byte of the sum plus the check code is zero: a sum
		// of 0x35 gives 0xCB, since 0x35 + 0xCB = 0x100.
		int r = (~value) + 1;
		checkCode = (byte) r;
	}

	private void fillRawData()
	{
		// Size is length + 1: the body goes from index 10 and the check code into the final slot.
		byte[] rawData = new byte[this.length + 1];
		rawData[0] = header;
		rawData[1] = length;
		rawData[2] = deviceType;
		rawData[3] = frameCheckCode;
		rawData[4] = 0;
		rawData[5] = 0;
		rawData[6] = msgID;
		rawData[7] = version;
		rawData[8] = protocolVersion;
		rawData[9] = msgType;
		if (body != null)
		{
			System.arraycopy(body, 0, rawData, 10, body.length);
		}
		rawData[rawData.length - 1] = checkCode;
		rawDataBytes = rawData;
	}

	private static final Random MESSAGE_ID_RANDOM = new Random();

	public static byte createMessageID()
	{
		// nextInt(0xFE) gives 0 to 253, so IDs run from 1 to 254 and are never 0 or 0xFF.
		return (byte) (MESSAGE_ID_RANDOM.nextInt(0xFE) + 1);
	}
}
