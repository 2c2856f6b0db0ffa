package com.branoro.map.sdk.plugin;

import java.util.HashMap;

/**
 * H5 回调原生的接口
 */
public interface MideaCommonListener {

    /**
     * Each method is invoked from an H5 page and acts on the host screen: navigation, title bar,
     * float view and menu visibility.
     */
    void goBack();

    void exit();

    void showTitle();

    void hideTitle();

    void showFloat();

    void hideFloat();

    /**
     * 显示菜单
     */
    public void showMenu();

    /**
     * 用户登录，H5回调原生登录
     * @param loginParams json参数
     */
    void h5LoginCallBack(String loginParams);

    /**
     * 用户退出登录
     * @param isReLogin 注销后是否支持再次登录
     */
    void logout(boolean isReLogin);


    /**
     * 设置是否从社区网页版跳转而来
     * @param isFromSmh true:从社区网页版跳转过来
     */
    void setFrom(boolean isFromSmh);

    /**
     * 友盟统计事件类型上传
     */
    void umengEvent(HashMap<String,String> params,int type);

}
