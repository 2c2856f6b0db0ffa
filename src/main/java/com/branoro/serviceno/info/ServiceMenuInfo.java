package com.branoro.serviceno.info;

import java.util.List;

/** A menu button of a service number's chat: its name and either actions or a sub-menu. */
public class ServiceMenuInfo {
    private String name;
    private List<MenuAction> act_list;
    private List<ServiceMenuInfo> sub_button_list;

    public String getName() {
        return name;
    }

    public List<MenuAction> getAct_list() {
        return act_list;
    }

    public List<ServiceMenuInfo> getSub_button_list() {
        return sub_button_list;
    }

    /**
     * What a button does: type 1 open a URL, module or native page (value), 2 show the image-text
     * of id value, 3 text, 4 picture, 5 audio, 6 video (value the content).
     */
    public static class MenuAction {
        private int type;
        private String value;

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
