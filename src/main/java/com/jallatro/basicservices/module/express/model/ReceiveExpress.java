package com.jallatro.basicservices.module.express.model;

/**
 * Input for a receive request. Every field is a String, including communityId.
 */
public class ReceiveExpress {
	/**区域编码*/
	public String companyNodeCode;
	/**快递员唯一编码*/
	public String fromCode;
	/**快递公司编码*/
	public String expressCompanyCode;
	/**快递公司名称*/
	public String expressCompanyName;
	/**小区id*/
	public String communityId;
	/**收件人名称*/
	public String expressReceiveName;
	/**收件人电话*/
	public String expressReceiveTel;
	/**收件人地址*/
	public String expressReceiveAddress;
	/**快递单号*/
	public String expressCode;
	/**备注信息*/
	public String expressDesc;
	//扩展字段 暂未使用
	public String assignedCode;
}
