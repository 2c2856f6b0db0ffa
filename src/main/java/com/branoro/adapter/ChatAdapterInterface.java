package com.branoro.adapter;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

import java.util.List;

/**
 * Chat页面外部接口函数
 */
public interface ChatAdapterInterface {
    /**
     * 获取消息列表
     */
    List<IMMessage> getMsgList();

    /**
     * 删除消息
     */
    void removeMessage(IMMessage msg);

    /**
     * 获取聊天页面的消息项
     */
    int getChatItemCount();

    /**
     * 更新文件状态
     */
    void updateFileItem(String name);

    /**
     * 更新文件状态
     */
    void updateRichFileItem(String fileName, String url);

    /**
     * 更新消息
     */
    void updateMessage(IMMessage msg);

    /**
     * 更新消息
     */
    void updateMessage(IMMessage msg, boolean scrollBottom);

    /**
     * 更新消息，决定是否滚动列表到底部
     */
    void updateMessage(IMMessage msg, boolean scrollBottom, Object payload);

    /**
     * 发送消息
     */
    void addSent(IMMessage msg, boolean scrollBottom, int type);

    /**
     * 缓存文件状态
     */
    void putFileCache(String key, FileStateInfo info);

    /**
     * 获取群聊中的别名
     */
    String getNickInteam();
}
