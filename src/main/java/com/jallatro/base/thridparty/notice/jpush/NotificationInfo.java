package com.jallatro.base.thridparty.notice.jpush;

import org.json.JSONObject;

/**
 * 通知、透传实体类
 * 通知type定义：
 * 1、100101 及 100100
 *   a、审核S类通报
 *   b、回复S类通报
 *   c、回复S类沟通
 *
 * 2、100200（对应名称）
 *   a、重磅通报（SMS）-审核S类通报
 *   b、重磅通报（SMS）-回复S类通报
 *   c、重磅通报（SMS）-回复S类全员沟通
 *   d、全员沟通（APP）-收到全员沟通
 *   e、全员沟通（APP）-回复S类全员沟通
 *
 * 3、300002
 *   a、考勤失败-考勤失败提醒
 */

public class NotificationInfo {
    /**
     * Plain public fields with no constructor, so every field stays null or 0 until the sender
     * fills it in. Readers must allow for missing values.
     */
    public int categoryId;			//消息类型id
    public String dataTypeWh;		//消息分类，参见各页面
    public String instCode;			//机构代码
    public String receiveUserId; 	//接收消息人工号
    public String content;			//消息内容
    public String desc;				//描述
    public String communityId;		//小区ID
    public String url;				//H5网页跳转URI
    /**
     * type is a String and contentType an int, so compare type with equals, not numerically.
     */
    public String type;             //获取通知/透传类型（0：透传；1：通知；2：都有）
    public String serviceId;		//消息serviceId
    public int contentType;			// 同contentText一起判断根据type为通知还是透传,通知 1:text,2:url;透传3:Intent,4:Html
    public String voiceFileName;	// android 原生语音播放使用完整名称  例如audio_alarm.mp3
    public int reminder;			// 已提醒次数
    public int isSupervise; //是否重要事项提醒 0:否 1:是

    /**
     * 跳转附加参数
     * 同categoryId、dataTypeWh结合使用
     */
    public JSONObject extraMap;
}
