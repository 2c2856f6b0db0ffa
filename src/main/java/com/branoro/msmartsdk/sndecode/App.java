/*
 * Turns a scanned appliance serial into its full form. A 22-character input is padded with six
 * leading and four trailing zeros, giving 32 characters. Input of any other length is decoded by
 * SNCDecryptor.
 */
package com.branoro.msmartsdk.sndecode;

public class App {

	public static String getApplianceSn(String culturedSn)
    {
	     String sn;
	     
	     if (culturedSn.length() == 22)
	     {
	    	 //22位sn：添加6个0在sn头部，4个0在sn尾部
	    	 sn = "000000" + culturedSn + "0000";
	     }
         else
         {
        	 //其他长度的sn进行解码
        	 com.branoro.msmartsdk.sndecode.SNCDecryptor snc= new com.branoro.msmartsdk.sndecode.SNCDecryptor();
    		 DecryptionCode dCode = snc.Decode(culturedSn, true);
    		 sn = dCode.getValue();
         }
	     
	     return sn;
   }
}
