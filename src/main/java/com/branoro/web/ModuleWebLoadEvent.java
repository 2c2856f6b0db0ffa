/*
 * Event that says whether a module web page started or finished loading.
 */
package com.branoro.web;

public class ModuleWebLoadEvent {

    public ACTION action;

    public ModuleWebLoadEvent(ACTION action){
        this.action = action;
    }

    public enum ACTION {
        /**
         * 开始加载
         */
        PAGE_START,
        /**
         * 加载完毕
         */
        PAGE_FINISH;
    }
}
