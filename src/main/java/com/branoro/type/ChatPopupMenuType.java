/*
 * Constants for the entries of a chat message popup menu. Each constant keeps only a string
 * resource id, and the visible label is looked up from that id when getString is called.
 */
package com.branoro.type;

import com.branoro.commonui.CommonApplication;
import com.branoro.wrap.R;

public enum ChatPopupMenuType {


    COPY(R.string.mc_chat_pop_menu_cop),//复制
    TRANSFER(R.string.mc_chat_pop_menu_transfer),//转发
    DELETE(R.string.mc_chat_pop_menu_delete),//删除
    WITHDRAWN(R.string.mc_chat_pop_menu_withdrawn),//撤回

    FAVORITE(R.string.mc_chat_pop_menu_favorite),//收藏

    REPLY(R.string.mc_chat_pop_menu_reply),//回复

    MORE(R.string.mc_chat_pop_menu_more),//更多
    /**
     * 分享菜单
     */
    SHARE(R.string.mc_chat_pop_menu_share),

    /**
     * 任务
     */
    COCO_TASK(R.string.mc_chat_pop_menu_coco_task),

    /**
     * 日程
     */
    COCO_SCHEDULE(R.string.mc_chat_pop_menu_coco_schedule);

    /**
     * The label's string resource id.
     */
    private int nameRes;

    ChatPopupMenuType(int nameRes){
        this.nameRes = nameRes;
    }

    /**
     * Reads the resource through the application context on every call instead of caching the
     * text, so the application context must already be available.
     */
    public String getString() {
        return CommonApplication.getAppContext().getString(nameRes);
    }

}
