/*
 * Carries an unread count, set at construction and changeable through its setter.
 */
package com.branoro.events;

public class NewMsgCountEvent {

    //未读数量变化的通知
    private int newMsgCount;

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public NewMsgCountEvent(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }
}
