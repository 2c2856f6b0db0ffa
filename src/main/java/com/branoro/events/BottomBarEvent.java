/*
 * Carries one public visibility flag that receivers read directly.
 */
package com.branoro.events;

public class BottomBarEvent {

    //控制底部bar的显示
    public boolean visible = true;

    /**
     * Always overwrites the field's true default with the given value.
     */
    public BottomBarEvent(boolean visible) {
        this.visible = visible;
    }
}
