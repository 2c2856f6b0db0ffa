/*
 * Public fields carry a show flag and a title string, both set by the one constructor.
 */
package com.branoro.events;

public class TitleBarEvent {

    //显示或隐藏标题栏
    public boolean show;
    public String title;

    public TitleBarEvent(boolean show, String title) {
        this.show = show;
        this.title = title;
    }
}
