/*
 * Enum of chat popup menu items, each holding a string resource id that getString resolves through
 * the application context.
 */
package com.branoro.serviceno.type;

import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.R;

/**
 * 聊天弹出菜单选项枚举 :复制
 *
 */

public enum ChatPopupMenuType {
    COPY(R.string.mc_chat_pop_menu_cop);

    private int type;

    ChatPopupMenuType(int type) {
        this.type = type;
    }

    /**
     * 获得菜单项类型所对应的字符串
     */
    public String getString() {
        // The resource id is looked up on every call, not cached.
        return CommonApplication.getAppContext().getString(type);
    }
}
