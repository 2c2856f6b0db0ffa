/*
 * Drives a card reader over a Bluetooth serial-port link, using two framings. openDevice opens an
 * RFCOMM socket and keeps its streams in shared fields. It then probes the firmware version, which
 * decides whether the reader is accepted and sets isSupportTypeA. Each public command fills a
 * small byte array and sends it with sendFrame (5-byte header plus variable message) or
 * typeASendFrame (fixed 64-byte report). It reads the reply with recvFrame or typeARecvFrame, both
 * built on sendData/recvData. Card text replies go through decodeBaseMsg into SecondIDInfo, which
 * can format them as text or draw them onto asset images.
 */
package com.Evtator.iDRBtLib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.Log;

import com.precision.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class iDRBtDev 
{
	private final static String TAG = "iDRBtDev";
	private final static boolean isOnlySupportiDR420 = false;
	/**
	 * Standard Serial Port Profile UUID, so the socket talks to the reader's SPP service.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); 
	/**
	 * Header that starts every frame sent by sendFrame and that recvFrame requires at the start of
	 * each reply.
	 */
	private static final byte packetHead[] = {(byte)0xAA,(byte)0xAA,(byte)0xAA,(byte)0x96,(byte)0x69};
	/**
	 * Header of the fixed-size frames built by typeASendFrame and checked by typeARecvFrame.
	 */
	private static final byte typeAHead[] = {(byte)0x55,(byte)0xAA};
	/**
	 * Status byte that most replies carry at payload index 2 on success.
	 */
	private static final byte resultOk = (byte)0x90;
	private final int MaxAPDULen = 261;
	/**
	 * Size of every typeASendFrame report, and the chunk size recvFrame reads with.
	 */
	private static final int reportSize = 64;
	/**
	 * Set only by openDevice from the version bytes; the Type A card methods and BeepLed return
	 * -11 while it is false.
	 */
	private boolean isSupportTypeA = false;
	
	/**
	 * These values match GetDeviceModel's returns 0 to 3.
	 */
	public static final int READER_TYPE_unknown = 0;
	public static final int READER_TYPE_230 	= 1;
	public static final int READER_TYPE_240 	= 2;
	public static final int READER_TYPE_260 	= 3;
	
	private final static String SDK_VERSION = "1.7"; 
	
	public static String getSDKVersion(){
		return SDK_VERSION;
	}
	
	private BluetoothDevice mDevice;
	private BluetoothSocket mSocket;  
	private OutputStream mOutStream;  
	private InputStream mInStream;
	
	/*
	 * device 是BluetoothDevice对象，由UI界面获得，会打开指定的设备
	 * 返回值为0,表示操作成功
	 * 返回值为-1，表示device为空
	 * 返回值为-2，表示创建通道失败
	 * 返回值为-3，表示连接设备失败
	 * 返回值为-4，表示获取数据流失败
	 * 返回值为-5，表示读取版本失败
	 * 返回值为-6，指定的设备不是支持的阅读器
	 * */
	public int openDevice(BluetoothDevice device){
		// A null device is rejected before any field is touched, so an earlier connection's fields
		// stay as they were.
		if (device == null){					
			Log.e(TAG, "device is null");			
			return -1;
		}
		mDevice = device;		
	    try {  	        
	        // Insecure RFCOMM socket to the SPP service; no pairing-level authentication is
	        // requested for the link.
	        mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);  	        
	    } catch (IOException e) {
	    	Log.e(TAG, "create failed", e);  
	    	return -2;
	    }  
	    try {  
			// Blocks until the link is up or fails, so this should not run on the UI thread.
			mSocket.connect();
	    } catch (IOException e) { 
	    	Log.e(TAG, "connect failed", e);  
	    	// The socket is closed here directly, because the stream fields are not set yet at
	    	// this point.
	    	try{
	    		mSocket.close();
	    	}catch (IOException e2){
	    		Log.e(TAG, "close device failed while connect failed");
	    	}
	    	return -3;
	    }  
	    
		try {
			mInStream = mSocket.getInputStream();
			mOutStream = mSocket.getOutputStream();
			
		} catch (IOException e) {  
			Log.e(TAG, "get stream failed", e);  
			try{
				mSocket.close();
			}catch (IOException e2){
				Log.e(TAG, "close device fialed while get stream failed");
			}			
			return -4;
		}
		
		byte version[] = new byte[3];
		
		// The version round trip is the first real exchange, so it also checks that the device
		// speaks the Type A framing.
		int ret = typeAReadVersion(version);
		if (ret < 0){
			closeDevice();
			return -5;
		}else{
			// Only a first version byte of 0x18, 0x19 or 0x1A is accepted; any other value closes
			// the link and returns -6.
			if ((version[0] == 0x18)||(version[0] == 0x19)||(version[0] == 0x1A)){				
				isSupportTypeA = false;
				// The comparison is on signed bytes, so second bytes from 0x80 upward count as
				// negative and leave Type A support off.
				if (version[1] >= (byte)0x14)
					isSupportTypeA = true;
			}
			else {
				closeDevice();
				return -6;
			}
		}
		
		return 0;
	}
	
	/* 关闭通道
	 * */
	public void closeDevice(){
		// An IOException from an earlier close skips the later closes and the nulling, so the
		// fields keep their old values.
		try {  
			if(mInStream != null){
				mInStream.close();
			}
			if(mOutStream != null){
				mOutStream.close();
			}
			if(mSocket != null){
				mSocket.close();
			}
			mInStream = null;
			mOutStream = null;
			mSocket = null;
		} catch (IOException e) {  
			Log.e(TAG, "close failed", e);  
		}  		
	}
	
	/**
	 * Maps the version bytes to READER_TYPE_* values, with -1 when the version read fails. Only
	 * first byte 0x18 is mapped, by the second byte: below 0x14 gives 1, 0x14–0x27 gives 2,
	 * 0x28–0x3B gives 3, else 0. For example, 0x18 0x20 gives 2. First bytes 0x19 and 0x1A, which
	 * openDevice accepts, give 0.
	 */
	public int GetDeviceModel(){
		byte version[] = new byte[3];
		
		int ret = typeAReadVersion(version);
		if (ret < 0)
			return -1;
		else{
			if(((int)version[0] == 0x18)){
				if((int)version[1] < 0x14){
					return 1;
				}
				else if((int)version[1] >= 0x14 && (int)version[1] <= 0x27){
					return 2;
				}
				else if((int)version[1] >= 0x28 && (int)version[1] <= 0x3B){
					return 3;
				}
			}
			return 0;
		}
	}
	
	//---------------------------------------------------------------------//
	//                                                                     //
	//                       以下为低层收发操作                             //
	//                                                                     //
	//---------------------------------------------------------------------//
	private int sendData(byte bytCmdBuffer[])  {
		// Returns the full array length on success, -1 when no stream is open and -2 on a write
		// error.
		int ret = -1;
		// The lock covers one write only; a send and the following receive are separate locked
		// sections, so another thread can interleave between them.
		synchronized(this) {
			if(mOutStream!=null) {
				try {  
					mOutStream.write(bytCmdBuffer);  					
					mOutStream.flush();

				} catch (IOException e) {  
					Log.e(TAG, "Exception during write", e);  
					return -2;
				}
				ret = bytCmdBuffer.length;
			}
			return ret;
		}
	}

	/**
	 * recvData polls every 10 ms and gives up once the count passes this value. That is 401
	 * sleeps, roughly four seconds with no data.
	 */
	private final int iMaxTimesToCheckData = 400;
	private int recvData(byte bytCmdBuffer[])  {
		synchronized(this)  { 
			
			if (mInStream != null){
				int times = 0;

				int bufDataLen = 0;
				while(true){
					try {
						// Polling available() keeps read() from blocking forever. The first
						// non-empty read returns at once, so a reply may arrive split over several
						// calls and callers must loop.
						bufDataLen = mInStream.available();
						if (bufDataLen > 0)
						{
							int readLen = mInStream.read(bytCmdBuffer); 

							return readLen;
						}
					} catch (IOException e) {
						Log.e(TAG, "Exception during read", e);
						return -2;
					}
					if (times > iMaxTimesToCheckData)//timeout 
					{
						Log.e(TAG, "read timeout");
						return -3;
					}
					times++;
					SystemClock.sleep(10);
				}
			}			
			return -1;
		}
	}

	/**
	 * XOR of Len bytes from offset. A block whose last byte is the XOR of the others therefore
	 * XORs to zero, which is how replies are verified.
	 */
	private byte CalcCheckSum(byte bytCmdBuffer[], int offset, int Len)
	{
		byte checkSum = 0;
		for (int i= 0; i<Len; i++)
		{
			checkSum ^= bytCmdBuffer[offset+i];
		}
		return checkSum;
	}
	
	/**
	 * Prepends packetHead to the message. The message itself carries a two-byte length, the
	 * command bytes and an XOR check byte.
	 */
	private int sendFrame(byte message[]){
		ByteBuffer bufSendFrame = ByteBuffer.allocate(packetHead.length+message.length);
		bufSendFrame.put(packetHead, 0, packetHead.length);
		bufSendFrame.put(message, 0, message.length);
		int sendLen = sendData(bufSendFrame.array());
		if (sendLen < 0)
			return -1;
		return 0;
	}
	
	/**
	 * Accumulates chunks into a buffer as large as output, so any reply longer than output fails
	 * with -2. Errors are -1 for read failure or timeout, -2 for a bad header or length, and -3
	 * for a check-byte mismatch.
	 */
	private int recvFrame(byte output[], boolean needCheckOut){
		ByteBuffer bufRecv = ByteBuffer.allocate(output.length);
		short len;
		int readLen;
		int bufLen = 0;
		byte tmpBuffer[] = new byte[reportSize];
		// At least 7 bytes are needed before parsing: the 5 header bytes plus the 2-byte length.
		do{
			readLen = recvData(tmpBuffer);
			if (readLen < 0)
				return -1;
			if (readLen > bufRecv.capacity() - bufLen)
				return -2;
			System.arraycopy(tmpBuffer, 0, bufRecv.array(), bufLen, readLen);
			bufLen += readLen;
		}while (bufLen < 0x07);
		byte head[] = new byte[packetHead.length];
		bufRecv.order(ByteOrder.BIG_ENDIAN);
		bufRecv.get(head, 0, head.length);
		ByteBuffer bufRecvHead = ByteBuffer.wrap(head);
		ByteBuffer bufSendHead = ByteBuffer.wrap(packetHead);
		if (bufRecvHead.compareTo(bufSendHead) != 0)
			return -2;
		
		// The length is big-endian at bytes 5–6 and counts the payload, whose last byte is the
		// check byte. The frame ends at byte len+7.
		len = bufRecv.getShort();
		if (len < 0 || len + 7 > bufRecv.capacity())
			return -2;
		
		// Keeps reading until the whole frame has arrived; each read is bounded by the remaining
		// capacity.
		while (bufLen < (len+7))
		{
			readLen = recvData(tmpBuffer);
			if (readLen < 0)
				return -1;			
			if (readLen > bufRecv.capacity() - bufLen)
				return -2;
			System.arraycopy(tmpBuffer, 0, bufRecv.array(), bufLen, readLen);
			bufLen += readLen;			
		}
		if (needCheckOut){		
			// XOR over the length field and the whole payload, starting at byte 5, must be zero.
			byte checkSum = CalcCheckSum(bufRecv.array(), (packetHead.length), len+2);
			if (checkSum != 0)
				return -3;
		}
		// Copies the len payload bytes that follow the length field, check byte included, and
		// returns len.
		bufRecv.get(output, 0, len);
		return len;
	}
	
	/**
	 * Default receive with the check byte verified.
	 */
	private int recvFrame(byte output[]){
		return recvFrame(output,true);	
	}
	
	/* 查询SAM模块状态
	 * 返回0表示正常，发送失败返回-1，状态异常返回-5
	 * */
	public int GetSamStaus(){
		// Message = length 0x0003, two command bytes and a check byte; for example 0x03^0x11^0xFF
		// = 0xED.
		byte message[] = new byte[5];
		byte outputTemp[] = new byte[64];
		message[0] = (byte)0x00;
		message[1] = (byte)0x03;
		message[2] = (byte)0x11;
		message[3] = (byte)0xFF;
		message[4] = (byte)0xED;
		if (sendFrame(message) < 0)
			return -1;
		
		int ret = recvFrame(outputTemp);
		if (ret < 0)
			return ret;
		
		ByteBuffer bufRecv = ByteBuffer.wrap(outputTemp);
		// The first two payload bytes are skipped and the third is the status byte; every
		// SAM-framed reader below does the same.
		bufRecv.get();
		bufRecv.get();
		byte sw1 = bufRecv.get();
		if (sw1 != resultOk)
			return -5;
		
		return 0;
	}
	
	/* 读取SAM模块ID
	 * 返回0表示成功，发送失败返回-1，状态异常返回-5
	 * */
	public int GetSamId(SamIDInfo samIDInfo){
		byte message[] = new byte[5];
		byte outputTemp[] = new byte[64];
		message[0] = (byte)0x00;
		message[1] = (byte)0x03;
		message[2] = (byte)0x12;
		message[3] = (byte)0xFF;
		message[4] = (byte)0xEE;
		if (sendFrame(message) < 0)
			return -1;
		
		int ret = recvFrame(outputTemp);
		if (ret < 0)
			return ret;
		
		ByteBuffer bufRecv = ByteBuffer.wrap(outputTemp);
		// The SAM ID fields are little-endian, unlike the big-endian frame length.
		bufRecv.order(ByteOrder.LITTLE_ENDIAN);
		bufRecv.get();
		bufRecv.get();
		byte sw1 = bufRecv.get();
		if (sw1 != resultOk)
			return -5;
		
		short part0 = bufRecv.getShort();
		short part1 = bufRecv.getShort();
		//以下三段按无符号32位整数处理
		long part2 = bufRecv.getInt() & 0xFFFFFFFFL;
		long part3 = bufRecv.getInt() & 0xFFFFFFFFL;
		long part4 = bufRecv.getInt() & 0xFFFFFFFFL;
		// For example, parts 5, 1, 123, 0 and 42 format as "05.01-00000123-0000000000-0000000042".
		samIDInfo.samID = String.format("%02d.%02d-%08d-%010d-%010d", part0, part1, part2, part3, part4);
		
		return 0;
	}
	
	/**
	 * Returns the same three bytes that openDevice checked.
	 */
	public int getSCMVersion(byte version[]){
		return typeAReadVersion(version);		
	}
	
	/**
	 * Same Type A exchange as typeAReadVersion but with command byte 0x83. A reply is accepted
	 * only if it starts 0x30 0xFF, and then three bytes are copied to version.
	 */
	public int getReadBoradVersion(byte version[]){
		byte message[] = new byte[16];
		byte outputTemp[] = new byte[64]; 
		
		message[0] = (byte)0x04;		
		message[1] = (byte)0x83;
		message[2] = (byte)0xFF;
		message[3] = (byte)0xFF;
		
		if (typeASendFrame(message) < 0)
			return -1;
			
		int ret = typeARecvFrame(outputTemp);
		if (ret < 0)
			return ret;
		
		if((outputTemp[0] != 0x30) || (outputTemp[1] != (byte)0xFF))
			return -5;
		System.arraycopy(outputTemp, 2, version, 0, 3);
		
		return 0;
	}
	
	/**
	 * Success here is status 0x9F rather than resultOk. A send failure returns -4, and four
	 * payload bytes go to inn.
	 */
	private int findIDCard(byte [] inn){
		byte message[] = new byte[5];
		byte outputTemp[] = new byte[64]; 
		
		message[0] = (byte)0x00;
		message[1] = (byte)0x03;
		message[2] = (byte)0x20;
		message[3] = (byte)0x01;
		message[4] = (byte)0x22;
		if (sendFrame(message) < 0)
			return -4;
		
		int ret = recvFrame(outputTemp);
		if (ret < 0)
			return ret;
		
		ByteBuffer bufRecv = ByteBuffer.wrap(outputTemp);
		bufRecv.get();
		bufRecv.get();
		byte sw1 = bufRecv.get();
		if (sw1 != (byte)0x9F)
			return -5;
		
		bufRecv.get(inn, 0, 4);	
		
		return 0;
	}
	
	/**
	 * On resultOk, copies eight payload bytes after the status into sn.
	 */
	private int selectIDCard(byte [] sn){
		byte message[] = new byte[5];
		byte outputTemp[] = new byte[64]; 
		
		message[0] = (byte)0x00;
		message[1] = (byte)0x03;
		message[2] = (byte)0x20;
		message[3] = (byte)0x02;
		message[4] = (byte)0x21;
		if (sendFrame(message) < 0)
			return -1;
		
		int ret = recvFrame(outputTemp);
		if (ret < 0)
			return ret;
		
		ByteBuffer bufRecv = ByteBuffer.wrap(outputTemp);
		bufRecv.get();
		bufRecv.get();
		byte sw1 = bufRecv.get();
		if (sw1 != resultOk)
			return -5;
		
		bufRecv.get(sn, 0, 8);
		
		return 0;
	}
	
	/**
	 * The find step's errors are shifted by -10, for example -5 becomes -15 and -4 becomes -14.
	 * Any select failure becomes -2. The inn and sn bytes are discarded.
	 */
	public int Authenticate(){
		byte [] inn = new byte[4];
		byte [] sn = new byte[8];

		int ret = findIDCard(inn);
		if (ret < 0)				
			return (ret-10);
		ret = selectIDCard(sn);
		if (ret < 0)
			return -2;
		return 0;
	}
	
	/**
	 * The whole 16-byte array is framed, so eleven zero bytes follow the check byte 0x32. Returns
	 * recvFrame's payload length or its error.
	 */
	public int readBaseMsg(byte output[]){
		byte message[] = new byte[16];
		message[0] = (byte)0x00;
		message[1] = (byte)0x03;
		message[2] = (byte)0x30;
		message[3] = (byte)0x01;
		message[4] = (byte)0x32;
		if (sendFrame(message) < 0)
			return -1;
		
		return recvFrame(output);
	}
	
	private final static int mPhotoWidth = 102;
	private final static int mPhotoHeight = 126;
	private final static int mPhotoWidthBytes = 308;	
	
	/**
	 * Inner classes need an enclosing instance, for example dev.new SamIDInfo().
	 */
	public class SamIDInfo{
		/**
		 * SAM模块ID
		 *          */
		public String samID;
	}
	
	/**
	 * Filled by decodeBaseMsg, and photo by the Read*Msg methods. It must be created through an
	 * iDRBtDev instance because the class is not static.
	 */
	public class SecondIDInfo{
		/*定长30
		 * 姓名
		 * */
		public String name;
		/*定长2
		 *“男”
		 *“女”	*/
		public String gender;
		/*定长4
		 * 民族	*/
		public String folk;
		/*定长16
		 * 出生日期，格式为：YYYYMMDD*/
		public String birthday;		
		/*定长70
		 *地址*/
		public String address;
		/*定长36
		 *身份证号*/
		public String id;	
		/*定长30
		 * 签发机关
		 * */
		public String agency;	
		/*定长16
		 * 有效开始日期，格式为：YYYYMMDD*/
		public String expireStart;
		/*定长16
		 * 有效结束日期	*/
		public String expireEnd;
		/*由wlt数据解码的照片*/
		public Bitmap photo;
		/*指纹特征值长度，默认返回值为0
		 * */
		public int fingerPrint;
		
		/*用于格式化二代证文本信息显示数据
		 * 依次显示：姓名,性别，民族，生日，住址1，住址2，住址3，身份证号，签发机关，有效期起始，有效期止
		 */
		public String getFormatIDCardText(){
			// Expects all text fields to be set; address must be non-null because spliteAddress
			// formats it.
			String strFormatIDCard = "";
			strFormatIDCard += "姓    名：" + name;
			strFormatIDCard += "\n性    别：" + gender;
			strFormatIDCard += "\n名    族：" + folk;
			strFormatIDCard += "\n生    日：" + birthday;

			// The address is wrapped onto three lines by spliteAddress.
			String strAddress[] = spliteAddress(address);
			strFormatIDCard += "\n住    址：" + strAddress[0];
			strFormatIDCard += "\n                 " + strAddress[1];
			strFormatIDCard += "\n                 " + strAddress[2];
			
			strFormatIDCard += "\n身份证号：" + id;
			strFormatIDCard += "\n发证机关：" + agency;
			strFormatIDCard += "\n有效日期：" + expireStart + "-" + expireEnd;
			return strFormatIDCard;
		}
		
		/*获取身份证人像面图片，包含照片、姓名、性别、民族、生日、住址和身份证号
		 * */
		public Bitmap getIDCardBackPic(Context context){
			Bitmap bmpBackBg = null;
			InputStream bgIStream;
			try {
				bgIStream = context.getAssets().open("jldz_idcard_bg_back.png");		
				// Assets decode as immutable bitmaps, so a mutable ARGB_8888 copy is made for the
				// Canvas to draw on. A null return from the failed try leaves bmpBackBg null.
				bmpBackBg = BitmapFactory.decodeStream(bgIStream).copy(Bitmap.Config.ARGB_8888, true);
				bgIStream.close();
			} catch (IOException e1) {				
				e1.printStackTrace();
			}			
			if (bmpBackBg == null)
				return null;
			Canvas canvas = new Canvas(bmpBackBg);
			Paint paint = new Paint(); 			
			
			// photo must already be set; a mutable copy is edited so the caller's Bitmap is
			// untouched.
			Bitmap picture = photo.copy(Bitmap.Config.ARGB_8888, true);
			int mBitmapWidth = picture.getWidth();
			int mBitmapHeight = picture.getHeight();
			//照片中接近白色的像素替换为背景
			for (int i = 0; i < mBitmapHeight; i++){
				for (int j = 0; j < mBitmapWidth; j++){
					int colorPixelTemp = picture.getPixel(j, i);
					int alpha = Color.red(colorPixelTemp);
					int red = Color.green(colorPixelTemp);
					int green = Color.blue(colorPixelTemp);
					if (alpha > 245 && red > 245 && green > 245)
						picture.setPixel(j, i, bmpBackBg.getPixel(j+215, i+20));
				}
			}
			// Drawn at the same (215, 20) offset the loop sampled, so the replaced pixels line up.
			canvas.drawBitmap(picture, 215, 20, paint);
			
			paint.setAntiAlias(true);
			
			paint.setColor(0xFF000000);
			int nameLen = name.length();
			// Names over 11 characters shrink one point per extra character, for example 13
			// characters gives size 13.
			paint.setTextSize(nameLen>11?(16-(nameLen-10)):16);			
			canvas.drawText(name, 62, 46, paint);
			
			paint.setTextSize(13);
			canvas.drawText(gender, 62, 70, paint);
			canvas.drawText(folk, 146, 70, paint);
			
			// birthday must hold at least 8 characters: year, month and day are drawn at separate
			// positions.
			canvas.drawText(birthday.substring(0, 4), 62, 94, paint);
			canvas.drawText(birthday.substring(4, 6), 130, 94, paint);
			canvas.drawText(birthday.substring(6, 8), 172, 94, paint);
			
			String strAddress[] = spliteAddress(address);
			canvas.drawText(strAddress[0], 62, 118, paint);
			canvas.drawText(strAddress[1], 62, 136, paint);
			canvas.drawText(strAddress[2], 62, 154, paint);
			
			paint.setTextSize(16);
			paint.setStrokeWidth(1.5f);
			canvas.drawText(id, 118, 182, paint);
			
			// Frees only the temporary photo copy; the returned background bitmap belongs to the
			// caller.
			picture.recycle();			
			
			return bmpBackBg;
		}
		/*获取身份证国徽面图片，仅包含签发机关和有效期
		 * */
		public Bitmap getIDCardFrontPic(Context context){
			// Same asset-loading pattern as getIDCardBackPic, with no photo; expireStart and
			// expireEnd must be non-null.
			Bitmap bmpFrontBg = null;
			InputStream bgIStream;
			try {
				bgIStream = context.getAssets().open("jldz_idcard_bg_front.png");		
				bmpFrontBg = BitmapFactory.decodeStream(bgIStream).copy(Bitmap.Config.ARGB_8888, true);
				bgIStream.close();
			} catch (IOException e1) {				
				e1.printStackTrace();
			}
			
			if (bmpFrontBg == null)
				return null;
			
			Canvas canvas = new Canvas(bmpFrontBg);
			Paint paint = new Paint();
			paint.setAntiAlias(true);	
			paint.setColor(0xFF000000);
			paint.setTextSize(15);
			canvas.drawText(agency, 125, 156, paint);				
			String validityStartDay = fomateDate(expireStart);
			String validityEndDay = fomateDate(expireEnd);
			canvas.drawText(validityStartDay+"-"+validityEndDay, 125, 182, paint);
			
			return bmpFrontBg;
		}
		
		/**
		 * Inserts dots before the last four and the last two characters, for example "12345678"
		 * becomes "1234.56.78". Strings under 5 characters come back unchanged.
		 */
		private String fomateDate(String date)
		{
			if(date.length() < 5)
				return date;
			int idx = date.length();
			return (date.substring(0, idx-4)+"."+date.substring(idx-4, idx-2)+"."+date.substring(idx-2, idx));
		}
		
		private String[] spliteAddress(String address)
		{
			// Left-justifies with spaces to at least 57 characters so the fixed substrings below
			// stay in range. Longer addresses are not cut.
			String addr = String.format("%-57s", address);
			String[] strAddress = new String[3];
			strAddress[0] = addr.substring(0, 11);
			int index = strAddress[0].length();
			// If the 11th character is a digit, following digits are pulled onto this line so a
			// number is not split. For example "ABCDEFGHIJ123x" gives "ABCDEFGHIJ123".
			if(Character.isDigit(addr.charAt(index-1)))
			{
				while(Character.isDigit(addr.charAt(index)))
				{
					strAddress[0] += addr.charAt(index);
					++index;
				}
			}

			// The second line starts wherever the first ended and takes 11 characters, with the
			// same digit extension.
			strAddress[1] = addr.substring(index, index+11);
			int idx_ = index + 11;
			if(Character.isDigit(addr.charAt(idx_-1)))
			{
				while(Character.isDigit(addr.charAt(idx_)))
				{
					strAddress[1] += addr.charAt(idx_);
					++idx_;
				}
			}
			// Everything left, trimmed of padding, forms the third line.
			strAddress[2] = addr.substring(idx_).trim();
			
			return strAddress;
			}
	}
	
	/**
	 * Returns -1 if the frame read fails or the lengths are bad, and -2 on a non-OK status. On
	 * success the text and photo fields of sIDInfo are set.
	 */
	public int ReadBaseMsg(SecondIDInfo sIDInfo){
		// 1344 bytes; recvFrame rejects any reply frame longer than this.
		byte output[] = new byte[256*5+64];			
		int ret = readBaseMsg(output);
		if (ret < 0)
			return -1;

		ByteBuffer bufRecv = ByteBuffer.wrap(output);
		bufRecv.order(ByteOrder.BIG_ENDIAN);
		bufRecv.get();
		bufRecv.get();
		byte sw1 = bufRecv.get();
		if (sw1 != resultOk)
			return -2;
		
		// After the status come the text length and photo length as big-endian shorts, then the
		// two blocks back to back.
		short mlen = bufRecv.getShort();
		short plen = bufRecv.getShort();		
		// Negative or oversized lengths are rejected before allocating, so the bulk gets cannot
		// underflow the buffer.
		if (mlen < 0 || plen < 0 || mlen + plen > bufRecv.remaining())
			return -1;
		byte msg[] = new byte[mlen];
		byte photo[] = new byte[plen];
		
		bufRecv.get(msg, 0, msg.length);
		bufRecv.get(photo, 0, photo.length);
		
		decodeBaseMsg(msg,sIDInfo);
		// The raw photo bytes are handed to Utils.decodeWlt and its Bitmap is stored.
		sIDInfo.photo = Utils.decodeWlt(photo);   
		// No fingerprint data comes with this command, so the length is reported as zero.
		sIDInfo.fingerPrint = 0;
				
		return 0;		
	}
	
	/**
	 * Check byte: 0x03^0x30^0x10 = 0x23.
	 */
	public int readBaseFPMsg(byte output[]){
		byte message[] = {0,3,0x30,0x10,0x23};
		if (sendFrame(message) < 0)
			return -1;
		
		return recvFrame(output);
	}
	
	public int ReadBaseFPMsg(SecondIDInfo sIDInfo, byte fingerPrint[]){
		// 2368 bytes, larger than ReadBaseMsg's buffer to make room for the fingerprint block.
		byte output[] = new byte[256*9+64];	
		
		int ret = readBaseFPMsg(output);
		if (ret < 0)
			return -1;
		
		ByteBuffer bufRecv = ByteBuffer.wrap(output);
		bufRecv.order(ByteOrder.BIG_ENDIAN);
		bufRecv.get();
		bufRecv.get();
		byte sw1 = bufRecv.get();
		if (sw1 != resultOk)
			return -2;
		
		short mlen = bufRecv.getShort();
		short plen = bufRecv.getShort();
		// A third big-endian length follows the photo length; the fingerprint block comes after
		// the photo.
		short flen = bufRecv.getShort();	
		// flen is also bounded by the caller's array so the copy below cannot overflow it.
		if (mlen < 0 || plen < 0 || flen < 0 || flen > fingerPrint.length
				|| mlen + plen + flen > bufRecv.remaining())
			return -1;
		byte msg[] = new byte[mlen];
		byte photo[] = new byte[plen];
		
		bufRecv.get(msg, 0, msg.length);
		bufRecv.get(photo, 0, photo.length);
		bufRecv.get(fingerPrint, 0, flen);
		      
		decodeBaseMsg(msg,sIDInfo);  
		sIDInfo.photo = Utils.decodeWlt(photo);  
		
		// Holds the number of fingerprint bytes written into the caller's array.
		sIDInfo.fingerPrint = flen;
				
		return 0;
	}
	
	/**
	 * Up to four extra address strings from GetNewAppMsg, in reply order; unused slots keep their
	 * previous values.
	 */
	public class MoreAddrInfo
	{
		public String addr0;
		public String addr1;
		public String addr2;
		public String addr3;
	}
	
	/**
	 * Returns the number of 70-byte address blocks in the reply, -1 on send failure, -2 on any
	 * receive error and -5 on a bad status.
	 */
	public int GetNewAppMsg(MoreAddrInfo mAddr)
	{		
		// Check byte: 0x03^0x30^0x03 = 0x30.
		byte[] message = {0,3,0x30,0x03,0x30};
		if (sendFrame(message) < 0)
			return -1;
		
		byte[] output = new byte[256+64];
		int ret = recvFrame(output);
		if (ret < 0)
			return -2;
		
		ByteBuffer bufRecv = ByteBuffer.wrap(output);
		bufRecv.order(ByteOrder.BIG_ENDIAN);
		bufRecv.get();
		bufRecv.get();
		byte sw1 = bufRecv.get();
		// Both resultOk and 0x91 count as success here.
		if (sw1 != resultOk && sw1 != (byte)0x91)
			return -5;
		// Subtracting 4 removes the two skipped bytes, the status and the check byte from the
		// payload length. For example, 144 payload bytes give (144-4)/70 = 2 addresses.
		int mLen = (ret-4)/70;
		byte[] mData = new byte[280];
		// Always takes 280 bytes after the status, enough for four 70-byte blocks; the 320-byte
		// output leaves 317 after position 3.
		bufRecv.get(mData);
		for(int i=0; i<mLen; ++i)
		{
			String addrUtf = "";
			try {
				// Each 70-byte block decodes to 35 UTF-16LE characters.
				addrUtf = new String(mData, i*70, 70, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			StringBuffer addr = new StringBuffer(addrUtf);
			if(addr.length()>=35)
			{
				// Trailing spaces are removed backwards from the last character. The first
				// character is never examined, so a lone leading space stays.
				int idx = 34;
				while(idx > 0 && addr.charAt(idx)==' ')
				{
					addr.deleteCharAt(idx);
					--idx;
				}
			}
			switch(i)
			{
			case 0:
				mAddr.addr0 = addr.toString();
				break;
			case 1:
				mAddr.addr1 = addr.toString();
				break;
			case 2:
				mAddr.addr2 = addr.toString();
				break;
			case 3:
				mAddr.addr3 = addr.toString();
				break;
			default:
				break;
			}
		}
		
		return mLen;
	}
	
	public int getIDCardCID(byte[] cid){
		return getCIDByBCardCMD(cid);
	}
	
	/**
	 * getIDCardCID goes through here. On resultOk, 8 payload bytes after the status go to output.
	 * Status 0x82 gives -6 and any other status gives -5.
	 */
	public int getCIDByBCardCMD(byte output[]){
		byte message[] = new byte[5];
		byte outputTemp[] = new byte[64]; 
		
		message[0] = (byte)0x00;
		message[1] = (byte)0x03;
		message[2] = (byte)0x30;
		message[3] = (byte)0x05;
		// Check byte: 0x03^0x30^0x05 = 0x36.
		message[4] = (byte)0x36;	
		
		if (sendFrame(message) < 0)
			return -1;
			
		// This reply is read without check-byte verification.
		int ret = recvFrame(outputTemp, false);
		if (ret < 0)
			return ret;
		
		ByteBuffer bufRecv = ByteBuffer.wrap(outputTemp);
		bufRecv.get();
		bufRecv.get();
		byte sw1 = bufRecv.get();
		if(sw1 == resultOk){
			bufRecv.get(output, 0, 8);
		}
		else if(sw1 == (byte)0x82)
			return -6;
		else return -5;
		
		return 0;		
	}
	
	/**
	 * Type A variant: a reply code of 0x36 gives 4 ID bytes from reply index 2, and 0x71 gives -6.
	 */
	public int getCIDByACardCMD(byte output[]){
		byte message[] = new byte[16];
		byte outputTemp[] = new byte[64]; 
		
		message[0] = (byte)0x04;		
		message[1] = (byte)0x36;
		message[2] = (byte)0xFF;
		message[3] = (byte)0xFF;
		
		if (typeASendFrame(message) < 0)
			return -1;
			
		int ret = typeARecvFrame(outputTemp);
		if (ret < 0)
			return ret;
	
		if(outputTemp[0] == 0x36){
			System.arraycopy(outputTemp, 2, output, 0, 4);			
		}else
		if(outputTemp[0] == 0x71){//operation failed
			return -6;
		}else
			return -5;
		
		return 0;
	}
	
	/**
	 * Builds a raw 9-byte frame with packetHead rather than either framing helper. It turns the
	 * outputs on, waits millisecond on the calling thread, then sends the same frame with all
	 * flags cleared. Replies are not read and send results are ignored, so it returns 0 whenever
	 * Type A is supported.
	 */
	public int BeepLed(boolean beepOn, boolean ledOn, int millisecond){
		if (!isSupportTypeA){
			return -11;
		}
		byte tx[] = new byte[9];
		System.arraycopy(packetHead, 0, tx, 0, packetHead.length);
		tx[5] = (byte)0xC0;
		tx[6] = (byte)0xFF;
		tx[7] = (byte)0x00;
		// Flag bits: 0x02 for the beeper and 0x01 for the LED, so both on gives 0x03.
		if (beepOn)
			tx[7] += 0x02;
		if (ledOn)
			tx[7] += 0x01;
		// Unlike sendFrame messages, this check byte also covers the five header bytes.
		tx[8] = CalcCheckSum(tx, 0, 8);
		sendData(tx);
		SystemClock.sleep(millisecond);
		tx[7] = (byte)0x00;
		tx[8] = CalcCheckSum(tx, 0, 8);
		sendData(tx);		
		return 0;
	}
	
	/**
	 * message[0] is the count of message bytes to send, itself included. For example, {0x04, 0x30,
	 * 0xFF, 0xFF} sends 55 AA 04 30 FF FF and a check byte, then zero padding up to 64.
	 */
	private int typeASendFrame(byte message[]){
		ByteBuffer bufSendFrame = ByteBuffer.allocate(reportSize);
		bufSendFrame.put(typeAHead);
		bufSendFrame.put(message, 0, message[0]);
		
		// The check byte is the XOR of the header and the copied message bytes.
		byte checkSum = CalcCheckSum(bufSendFrame.array(), 0, typeAHead.length+message[0]);
		bufSendFrame.put(checkSum);
		
		int sendLen = sendData(bufSendFrame.array());
		// Anything short of a full 64-byte write, including sendData's negative errors, counts as
		// failure.
		if (sendLen < reportSize)
			return -1;
		return 0;
	}	
	
	/**
	 * Returns the reply length, or -2 for a read failure or timeout, -3 for a bad header or
	 * length, and -4 for a check-byte mismatch. Public Type A methods pass these codes through
	 * unchanged.
	 */
	private int typeARecvFrame(byte output[]){
		ByteBuffer bufRecv = ByteBuffer.allocate(reportSize);
		int readLen;
		
		// A single read must contain the whole reply; a reply split across reads fails the header
		// or check-byte test.
		readLen = recvData(bufRecv.array());
		if (readLen < 0)
			return -2;
		
		byte head[] = new byte[typeAHead.length];
		bufRecv.get(head, 0, head.length);
		ByteBuffer bufRecvHead = ByteBuffer.wrap(head);
		ByteBuffer bufSendHead = ByteBuffer.wrap(typeAHead);
		if (bufRecvHead.compareTo(bufSendHead) != 0)
			return -3;
		
		// The length byte at index 2 counts the bytes copied out, from index 3 on, with the check
		// byte as the last of them.
		byte len = bufRecv.get();
		if (len < 0 || typeAHead.length + 1 + len > reportSize || len > output.length)
			return -3;
		
		// XOR over header, length byte and payload must be zero.
		byte checkSum = CalcCheckSum(bufRecv.array(), 0, typeAHead.length+1+len);
		if (checkSum != 0)
			return -4;
		
		// output[0] is the reply's command code and output[1] is usually 0xFF; the callers check
		// both.
		bufRecv.get(output, 0, len);
		return len;
	}

	/**
	 * Expects a reply code of 0x30 with 0xFF, then copies the next three bytes. openDevice,
	 * GetDeviceModel, getSCMVersion and isConnected all rely on this exchange.
	 */
	private int typeAReadVersion(byte version[]){
		byte message[] = new byte[16];
		byte outputTemp[] = new byte[64]; 
		
		message[0] = (byte)0x04;		
		message[1] = (byte)0x30;
		message[2] = (byte)0xFF;
		message[3] = (byte)0xFF;
		
		if (typeASendFrame(message) < 0)
			return -1;
			
		int ret = typeARecvFrame(outputTemp);
		if (ret < 0)
			return ret;
		
		if(outputTemp[0] != 0x30 || outputTemp[1] != (byte)0xFF)
			return -5;
		System.arraycopy(outputTemp, 2, version, 0, 3);
		
		return 0;
	}
	
	/*
	 *  0－未寻到卡  
	 *  1－寻到M1卡  
	 *  2－寻到16位Ultra
	 *  3－寻到64位Ultra
	 *  4－寻到cpu卡
	 * -1－发送失败 
	 * -6－操作超时 
	 */
	public int typeAFindCard(){
		if (!isSupportTypeA)
			return -11;
		
		byte message[] = new byte[16];
		byte outputTemp[] = new byte[64]; 
		
		message[0] = (byte)0x04;		
		message[1] = (byte)0x01;
		message[2] = (byte)0xFF;
		message[3] = (byte)0xFF;
		
		if (typeASendFrame(message) < 0)
			return -1;
			
		int ret = typeARecvFrame(outputTemp);
		if (ret < 0)
			return ret;
		
		// The order of the tests matters: 0x00, 0x08 and 0x18 are matched exactly before the 0x20
		// bit test. For example, 0x28 has bit 0x20 set and returns 2.
		if(outputTemp[0] == 0x56 && (outputTemp[1] == (byte)0xFF)){
			if (outputTemp[2] == (byte)0x00)
				return 4;
			if (outputTemp[2] == (byte)0x08)
				return 1;
			if (outputTemp[2] == (byte)0x18)
				return 3;
			if ((outputTemp[2]&(byte)0x20) == 0x20)
				return 2;			
			return 0;
		}else
		if(outputTemp[0] == 0x71){//操作超时
			return -6;
		}else
			return -5;
	}
	
	/**
	 * Returns the number of ID bytes copied on success.
	 */
	public int typeAReadCID(byte output[]){
		if (!isSupportTypeA)
			return -11;
		
		byte message[] = new byte[16];
		byte outputTemp[] = new byte[64]; 
		
		message[0] = (byte)0x04;		
		message[1] = (byte)0x02;
		message[2] = (byte)0xFF;
		message[3] = (byte)0xFF;
		
		if (typeASendFrame(message) < 0)
			return -1;
			
		int ret = typeARecvFrame(outputTemp);
		if (ret < 0)
			return ret;
		
		// ret counts the code byte, the 0xFF and the check byte besides the ID, so for example a
		// 7-byte reply yields 4 ID bytes.
		int len = ret - 3;
		if(outputTemp[0] == 0x02 && outputTemp[1] == (byte)0xFF){
			System.arraycopy(outputTemp, 2, output, 0, len);
		}else
		if(outputTemp[0] == 0x71){//操作超时
			return -6;
		}else
			return -5;
		
		return len;
	}
	
	/**
	 * On success, copies two bytes from reply index 2 and returns 0.
	 */
	public int typeAReadSV(byte output[]){
		if (!isSupportTypeA)
			return -11;
		
		byte message[] = new byte[16];
		byte outputTemp[] = new byte[64]; 
		
		message[0] = (byte)0x04;		
		message[1] = (byte)0x00;
		message[2] = (byte)0xFF;
		message[3] = (byte)0xFF;
		
		if (typeASendFrame(message) < 0)
			return -1;
			
		int ret = typeARecvFrame(outputTemp);
		if (ret < 0)
			return ret;
		
		if(outputTemp[0] == 0x00 && outputTemp[1] == (byte)0xFF){
			System.arraycopy(outputTemp, 2, output, 0, 2);
		}else
		if(outputTemp[0] == 0x71){//操作超时
			return -6;
		}else
			return -5;
		
		return 0;
	}
	
	/**
	 * Arguments are range-checked before anything is sent: sector 0–15 (-100), block 0–3 (-101)
	 * and key type 0x60 or 0x61 (-102). encyKey must hold 6 bytes and output 16.
	 */
	public int typeAReadBlock(byte sectorNo, byte BlockNo, byte encyType, final byte encyKey[], byte output[]){
		if (!isSupportTypeA)
			return -11;
		
		byte message[] = new byte[16];
		byte outputTemp[] = new byte[64]; 
		
		if (sectorNo < 0 || sectorNo > 0x0F)
			return (-100);
		if (BlockNo < 0 || BlockNo > 0x03)
			return (-101);
		if (encyType<0x60 || encyType>0x61)
			return (-102);
		
		// 12 message bytes: count, command, 0xFF, sector, block, key type and the 6-byte key.
		message[0] = (byte)0x0C;		
		message[1] = (byte)0x03;
		message[2] = (byte)0xFF;
		message[3] = sectorNo;
		message[4] = BlockNo;
		message[5] = encyType;

		System.arraycopy(encyKey, 0, message, 6, 6);

		if (typeASendFrame(message) < 0)
			return -1;
			
		int ret = typeARecvFrame(outputTemp);
		if (ret < 0)
			return ret;
		
		if(outputTemp[0] == 0x03 && outputTemp[1] == (byte)0xFF){//读卡成功
			// A successful reply carries the 16 block bytes after the code and 0xFF.
			System.arraycopy(outputTemp, 2, output, 0, 16);
		}else
		if(outputTemp[0] == 0x71){//操作超时
			return -6;
		}else
			return -5;
		
		return 0;
	}
	
	/**
	 * Same checks as typeAReadBlock; input must hold 16 bytes.
	 */
	public int typeAWriteBlock(byte sectorNo, byte BlockNo, byte encyType, final byte encyKey[], byte input[]){
		if (!isSupportTypeA)
			return -11;
		
		byte message[] = new byte[32];
		byte outputTemp[] = new byte[64]; 
		
		if (sectorNo < 0 || sectorNo > 0x0F)
			return (-100);
		if (BlockNo < 0 || BlockNo > 0x03)
			return (-101);
		if (encyType<0x60 || encyType>0x61)
			return (-102);
		
		// 28 message bytes: the 12-byte read layout followed by 16 data bytes.
		message[0] = (byte)0x1C;		
		message[1] = (byte)0x04;
		message[2] = (byte)0xFF;
		message[3] = sectorNo;
		message[4] = BlockNo;
		message[5] = encyType;
		
		System.arraycopy(encyKey, 0, message, 6, 6);
		System.arraycopy(input, 0, message, 12, 16);

		if (typeASendFrame(message) < 0)
			return -1;
			
		int ret = typeARecvFrame(outputTemp);
		if (ret < 0)
			return ret;
			
		if(outputTemp[0] == 0x04 && outputTemp[1] == (byte)0xFF){	//写卡成功		
		}else
		if(outputTemp[0] == 0x71){//操作超时
			return -6;
		}else
			return -5;
		
		return 0;
	}
	
	/**
	 * Unlike the typeA* block calls, this does not check isSupportTypeA.
	 */
	public int readMifareUL(byte BlockNo, byte output[]) {
		byte message[] = new byte[32];
		byte outputTemp[] = new byte[64];
		
		if((BlockNo<=0)||(BlockNo>=0xFF))
			return -10;
		
		message[0] = (byte)0x04;		
		message[1] = (byte)0x1B;
		message[2] = (byte)0xFF;
		message[3] = BlockNo;
		
		if (typeASendFrame(message) < 0)
			return -1;
			
		int ret = typeARecvFrame(outputTemp);
		
		if (ret < 0) {			
			return ret;
		}
		
		if(outputTemp[0] == 0x56 && outputTemp[1] == (byte)0xFF){	//读卡成功
			// Strips code, 0xFF and check byte, as in typeAReadCID; the count is returned.
			int length4UL = ret - 3;  
			System.arraycopy(outputTemp, 2, output, 0, length4UL);
			return length4UL;
		}else if(outputTemp[0] == (byte)0x81 && outputTemp[1] == (byte)0xFF){ //操作失败
			// On failure, the reader's error byte is placed in output[0] for the caller.
			output[0] = outputTemp[2];
			return -5;			
		}else {
			return -6;
		}			
	}
	
	/**
	 * Sends four data bytes from input; on failure the reader's error byte overwrites input[0].
	 */
	public int writeMifareUL(byte BlockNo, byte input[]) {
		byte message[] = new byte[32];
		byte outputTemp[] = new byte[64];
		
		if((BlockNo<=0)||(BlockNo>=0xFF))
			return -10;
		
		
		message[0] = (byte)0x08;		
		message[1] = (byte)0x1C;
		message[2] = (byte)0xFF;
		message[3] = BlockNo;
		
		message[4] = input[0];
		message[5] = input[1];
		message[6] = input[2];
		message[7] = input[3];
		
		if (typeASendFrame(message) < 0)
			return -1;
		int ret = typeARecvFrame(outputTemp);
		if (ret < 0) {			
			return ret;
		}
		
		if(outputTemp[0] == 0x56 && outputTemp[1] == (byte)0xFF){	//写卡成功
			return 0;
		}else if(outputTemp[0] == (byte)0x81 && outputTemp[1] == (byte)0xFF){ //操作失败
			input[0] = outputTemp[2];
			return -5;			
		}else {
			return -6;
		}			
	}	


	/**
	 * APDUs over 261 bytes return -7 before anything is sent. On success the reply bytes from
	 * index 2 on are copied to output and 0 is returned, not their count.
	 */
	public int CPUCardAPDU(byte inApdu[], byte output[]){
		if (inApdu.length > MaxAPDULen)
			return -7;
		byte message[] = new byte[64];
		// Sized like output so that typeARecvFrame rejects (-3) replies that would not fit.
		byte outputTemp[] = new byte[output.length]; 
		
		// APDUs over 58 bytes, the room left in a 64-byte report, take the chunked path. Each
		// chunk carries an index starting at 1 and the total length as a big-endian short.
		if (inApdu.length > (reportSize - 6)){
			byte dataIndex = 0x01;
			while (true)
			{
				short APDULenShort = 12;
				ByteBuffer APDULen = ByteBuffer.allocate(2);
				APDULen.order(ByteOrder.BIG_ENDIAN);
				APDULen.putShort((short) inApdu.length);
				message[0] = (byte)APDULenShort;
				message[1] = (byte)0x51;
				message[2] = dataIndex;
				message[3] = APDULen.array()[0];
				message[4] = APDULen.array()[1];
				// Chunk n starts at (n-1)*58 in the APDU, for example 58 for the second chunk.
				int offset = (dataIndex-1)*(reportSize - 6);
				int sz;
				if ((inApdu.length - offset) >= (reportSize - 6)){
					sz = reportSize - 6;
				}else{
					sz = (inApdu.length - offset);
				}
				System.arraycopy(inApdu, offset, message, offset + 5, sz);

				dataIndex++;
				if (typeASendFrame(message) < 0){
					return -1;
				}
				SystemClock.sleep(3);
			}
		}
		// Short path: count = APDU length + 3, for example a 5-byte APDU gives count 8 and the
		// bytes 08 51 FF plus the APDU.
		message[0] = (byte)(inApdu.length + 3);
		message[1] = (byte)0x51;
		message[2] = (byte)0xFF;
		System.arraycopy(inApdu, 0, message, 3, inApdu.length);
		if (typeASendFrame(message) < 0){
			return -1;
		}

		int ret = typeARecvFrame(outputTemp);
		if (ret < 0){
			return ret;
		}
		if(outputTemp[0] == 0x51 && outputTemp[1] == (byte)0xFF){	//指令执行成功
			// ret-2 bytes are copied, so the check byte at the end of the reply is included.
			System.arraycopy(outputTemp, 2, output, 0, ret-2);			
		}else if(outputTemp[0] == (byte)0x81 && outputTemp[1] == (byte)0xFF){ //操作失败
			return -5;			
		}else {
			return -6;
		}
							
		
		return 0;
	}
	
	/**
	 * Reply 0x56 0xFF gives 0, 0x71 0xFF gives -5, and anything else -6. Like CPUCardActive, it
	 * does not check isSupportTypeA.
	 */
	public int CPUCardDeactive()
	{
		byte message[] = new byte[32];
		byte outputTemp[] = new byte[64];
		
		message[0] = (byte)0x04;		
		message[1] = (byte)0x52;
		message[2] = (byte)0xFF;
		message[3] = (byte)0xFF;
		
		int ret = typeASendFrame(message);
		if (ret < 0){
			return -1;
		}
		
		ret = typeARecvFrame(outputTemp);
		if (ret < 0){
			return ret;
		}
		
		if(outputTemp[0] == 0x56 && outputTemp[1] == (byte)0xFF){	//指令执行成功
			return 0;
		}else if(outputTemp[0] == (byte)0x71 && outputTemp[1] == (byte)0xFF){//操作超时
			return -5;			
		}else {
			return -6;
		}
	}
	
	/**
	 * Same exchange as CPUCardDeactive with command 0x53.
	 */
	public int CPUCardActive()
	{
		byte message[] = new byte[32];
		byte outputTemp[] = new byte[64];
		
		message[0] = (byte)0x04;		
		message[1] = (byte)0x53;
		message[2] = (byte)0xFF;
		message[3] = (byte)0xFF;
		
		int ret = typeASendFrame(message);
		if (ret < 0){
			return -1;
		}
		
		ret = typeARecvFrame(outputTemp);
		if (ret < 0){
			return ret;
		}
		
		if(outputTemp[0] == 0x56 && outputTemp[1] == (byte)0xFF){	//指令执行成功
			return 0;
		}else if(outputTemp[0] == (byte)0x71 && outputTemp[1] == (byte)0xFF){//操作超时
			return -5;			
		}else {
			return -6;
		}

	}
	
	/* 供client调用	
	 * 调用会花费一定的时间，因此，最好放在其他线程中执行
	 * 返回true表示通信正常，异常返回false  			
	 * */
	public boolean isConnected(){
		// A full version round trip, so a silent reader blocks here for recvData's roughly
		// four-second timeout.
		byte version[] = new byte[3];
		
		int ret = typeAReadVersion(version);
		if (ret == 0)
			return true;
		else
			return false;
		
	}
	
	//---------------------------------------------------------------------//
	//                                                                     //
	//                     二代证基本信息解码                                //
	//                                                                     //
	//---------------------------------------------------------------------//	
	private static final String male = "男";              //性别设置
	private static final String female = "女";

	/**
	 * Indexed by the card's numeric code minus one in decodeBaseMsg.
	 */
	private static final String mStrNationList[] = {     //民族列表
		"\u6c49", "\u8499\u53e4", "\u56de", "\u85cf", "\u7ef4\u543e\u5c14",
		"\u82d7", "\u5f5d", "\u58ee", "\u5e03\u4f9d", "\u671d\u9c9c", "\u6ee1", "\u4f97", "\u7476", "\u767d",
		"\u571f\u5bb6", "\u54c8\u5c3c", "\u54c8\u8428\u514b", "\u50a3", "\u9ece", "\u5088\u50f3", "\u4f64",
		"\u7572", "\u9ad8\u5c71", "\u62c9\u795c", "\u6c34", "\u4e1c\u4e61", "\u7eb3\u897f", "\u666f\u9887",
		"\u67ef\u5c14\u514b\u5b5c", "\u571f", "\u8fbe\u65a1\u5c14", "\u4eeb\u4f6c", "\u7f8c", "\u5e03\u6717",
		"\u6492\u62c9", "\u6bdb\u5357", "\u4ee1\u4f6c", "\u9521\u4f2f", "\u963f\u660c", "\u666e\u7c73",
		"\u5854\u5409\u514b", "\u6012", "\u4e4c\u5b5c\u522b\u514b", "\u4fc4\u7f57\u65af", "\u9102\u6e29\u514b",
		"\u5fb7\u6602", "\u4fdd\u5b89", "\u88d5\u56fa", "\u4eac", "\u5854\u5854\u5c14", "\u72ec\u9f99",
		"\u9102\u4f26\u6625", "\u8d6b\u54f2", "\u95e8\u5df4", "\u73de\u5df4", "\u57fa\u8bfa", "\u5176\u4ed6",
		"\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6",
		"\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6",
		"\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6",
		"\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6",
		"\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6",
		"\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6", "\u5176\u4ed6",
		"\u8292\u4eba", "\u6469\u68ad\u4eba", "\u9769\u5bb6\u4eba", "\u7a7f\u9752\u4eba", "\u5165\u7c4d",
		"\u5176\u4ed6\u65cf"
	};

	/*集中处理二代证文字信息
	 * 转入数据：msg
	 * 
	 * 转出数据：SecondIDInfo::name
	 * 			SecondIDInfo::gender
	 *          SecondIDInfo::folk
	 *          SecondIDInfo::birthday
	 *          SecondIDInfo::address
	 *          SecondIDInfo::id
	 *          SecondIDInfo::agency
	 *          SecondIDInfo::expireStart
	 *          SecondIDInfo::expireEnd
	 */
	public static void decodeBaseMsg(byte msg[], SecondIDInfo sIDInfo){
		// Reads fixed UTF-16LE fields at byte offsets 0, 30, 32, 36, 52, 122, 158, 188 and 204,
		// 220 bytes in all. A shorter msg makes the String constructor throw.
		int offset=0;
		String strMsgTmp = "";

		try {
			strMsgTmp = new String(msg, offset, 30, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			strMsgTmp = "";
			e.printStackTrace();
		}
		sIDInfo.name = Utils.clearNeedlessChar(strMsgTmp);
		offset+=30;			
		try {
			strMsgTmp = new String(msg, offset, 2, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			strMsgTmp = "";
			e.printStackTrace();
		}
		// A first character of '1' selects male; any other value selects female.
		if(strMsgTmp.charAt(0)=='1'){ 
			sIDInfo.gender =  new String(male);
		}else{
			sIDInfo.gender = new String(female);
		}			
		offset+=2;
		
		try {
			strMsgTmp = new String(msg, offset, 4, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			strMsgTmp = "";
			e.printStackTrace();
		}				
		// Two characters parsed as a number, for example "01" selects list index 0. Non-digit text
		// makes parseInt throw NumberFormatException.
		int iNation = Integer.parseInt(strMsgTmp);			
		// Codes outside 1 to length-1 fall back to the fixed default string.
		if(iNation >= 1 && iNation < mStrNationList.length){
			sIDInfo.folk = new String(mStrNationList[iNation-1]);			
		}
		else {
			sIDInfo.folk = new String("其他");		
		}			
		offset+=4;

		try {
			strMsgTmp = new String(msg, offset, 16, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			strMsgTmp = "";
			e.printStackTrace();
		}
		// Dates and the ID number are stored as decoded, without trimming, unlike name, address
		// and agency.
		sIDInfo.birthday = new String(strMsgTmp);		
		offset+=16;	
		
		try {
			strMsgTmp = new String(msg, offset, 70, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			strMsgTmp = "";
			e.printStackTrace();
		}
		sIDInfo.address = Utils.clearNeedlessChar(strMsgTmp);
		offset+=70;
		
		try {
			strMsgTmp = new String(msg, offset, 36, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			strMsgTmp = "";
			e.printStackTrace();
		}
		sIDInfo.id = new String(strMsgTmp);
		offset+=36;
		
		try {
			strMsgTmp = new String(msg, offset, 30, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			strMsgTmp = "";
			e.printStackTrace();
		}
		sIDInfo.agency = Utils.clearNeedlessChar(strMsgTmp);
		offset+=30;
		
		try {
			strMsgTmp = new String(msg, offset, 16, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			strMsgTmp = "";
			e.printStackTrace();
		}
		sIDInfo.expireStart = new String(strMsgTmp);
		offset+=16;
		
		try {
			strMsgTmp = new String(msg, offset, 16, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			strMsgTmp = "";
			e.printStackTrace();
		}
		sIDInfo.expireEnd = new String(strMsgTmp);
	}
}
