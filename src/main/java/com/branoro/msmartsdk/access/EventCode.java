/*
 * Integer event codes. Values from 0x1001 to 0x100A name login, logout, device and port-binding
 * events, and values from 0x6001 to 0x6021 are the push events for devices, homes, members and
 * users. Each constant is a plain int, so its value, not its declaration order, identifies an
 * event.
 */
package com.branoro.msmartsdk.access;

/**
 * 事件码
 */
public class EventCode {

    /* 事件码 */
    public final static int EVENT_CODE_DEVICE_STATUS_REPORT = 0x1003;// 设备状态上报
    /**
     * Declared after 0x1003 but numerically first; the 0x10xx codes run without gaps from 0x1001
     * to 0x100A.
     */
    public final static int EVENT_CODE_LOGIN_SUCCESS = 0x1001;// 登录成功
    public final static int EVENT_CODE_LOGOUT_SUCCESS = 0x1002; //登出成功
    public final static int EVENT_CODE_ADD_DEVICE = 0x1004; // 新增设备
    public final static int EVENT_CODE_BIND_DEVICE = 0x1005;// 绑定设备
    public final static int EVENT_CODE_DEVICE_ID_UPDATE = 0x1006;// deviceid 绑定成功
    public final static int EVENT_CODE_DEVICE_STATUS_ON = 0x1007;// 设备开机
    public final static int EVENT_CODE_DEVICE_STATUS_OFF = 0x1008; // 设备关机
    public final static int EVENT_CODE_PORT_BIND_FAILED = 0x1009;//端口绑定失败
    public final static int EVENT_CODE_UDP_PORT = 0x100A;//udp 端口绑定失败
    public final static int EVENT_CODE_PUSH_DEVICE_ACTIVE = 0x6001;// 激活设备，如扫描二维码绑定
    public final static int EVENT_CODE_PUSH_DEVICE_ADD = 0x6002;//新增设备
    public final static int EVENT_CODE_PUSH_DEVICE_DELETE = 0x6003;//删除设备
    public final static int EVENT_CODE_PUSH_DEVICE_STATUS_OFF = 0x6005; // 设备离线
    /**
     * ON is 0x6004 and OFF is 0x6005, the reverse of their declaration order.
     */
    public final static int EVENT_CODE_PUSH_DEVICE_STATUS_ON = 0x6004;// 设备上线
    public final static int EVENT_CODE_PUSH_DEVICE_STATUS_REPORT = 0x6006;// 设备状态上报
    public final static int EVENT_CODE_PUSH_DEVICE_USER_ASK_REQUEST = 0x6007;// 设备用户X询问其他家庭用户设备的绑定关系
    public final static int EVENT_CODE_PUSH_DEVICE_USER_ASK_RESPONSE = 0x6008;// 设备用户X回应询问家庭用户设备的绑定关系
    public final static int EVENT_CODE_PUSH_DEVICE_USER_SHARE_CANCEL = 0x6009;// 设备取消分享，解除绑定
    /**
     * The push codes are hexadecimal, so the next one after 0x6009 is 0x6010 (24592 in decimal),
     * and no constant uses 0x600A to 0x600F.
     */
    public final static int EVENT_CODE_PUSH_DEVICE_USER_SHARE_REQUEST = 0x6010;// 设备用户系统建议X将某设备分享给df家庭的某个用户，此设备源家庭为某普通家庭
    public final static int EVENT_CODE_PUSH_DEVICE_USER_SHARE_RESPONSE = 0x6011;// 设备用户系统建议X将某设备分享给df家庭的某个用户，此设备源家庭为公共区域
    public final static int EVENT_CODE_PUSH_HOME_DELETE = 0x6012;// 解散家庭
    public final static int EVENT_CODE_PUSH_HOME_MEMBER_ADD_REQUEST = 0x6013;// 新成员请求加入家庭的用户y向已有成员发起申请
    public final static int EVENT_CODE_PUSH_HOME_MEMBER_ADD_RESPONSE = 0x6014;// 新成员请求加入家庭的用户y收到回复
    public final static int EVENT_CODE_PUSH_HOME_MEMBER_DELETE = 0x6015;//被踢出家庭
    public final static int EVENT_CODE_PUSH_HOME_MEMBER_JOIN_REQUEST = 0x6016;//成员邀请人加入家庭
    public final static int EVENT_CODE_PUSH_HOME_MEMBER_JOIN_RESPONSE = 0x6017;// 成员邀请人加入家庭 ,被邀请接受收到响应
    public final static int EVENT_CODE_PUSH_HOME_MEMBER_QUIT = 0x6018;//成员退出家庭
    public final static int EVENT_CODE_PUSH_PRO2BASE = 0x6019;// 产品升级到基础版
    public final static int EVENT_CODE_PUSH_USER_LOGIN = 0x6020;// 用户被标记为异常
    /**
     * Last and highest push code; between 0x6001 and 0x6021 only 0x600A to 0x600F and 0x601A to
     * 0x601F have no constant.
     */
    public final static int EVENT_CODE_PUSH_DEVICE_OWNER_DELETE = 0x6021;//OWNER删除设备
}
