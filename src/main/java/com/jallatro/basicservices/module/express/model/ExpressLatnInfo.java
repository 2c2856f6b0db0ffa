/*
 * Holds one express company entry from the company list reply; ExpressProcessor fills every field
 * except sysAccount.
 */
package com.jallatro.basicservices.module.express.model;

import java.io.Serializable;

public class ExpressLatnInfo implements Serializable{

	public int expressCompanySid;//SID
	public String expressCompanyCode;//快递公司编码
	public String expressCompanyDesc;//快递公司描述
	public String expressParCode;//快递公司父编码
	public String expressCompanyName;//快递公司名称
	public String sysAccount;//系统账号

}
