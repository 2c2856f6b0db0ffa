/*
 * Public fields carry a tab index and an identifier string, both given at construction.
 */
package com.branoro.events;

public class UpdateTabUnreadEvent {

    //更新tab的未读数字
    public String identifier;
    public int index;

    public UpdateTabUnreadEvent(int index, String identifier) {
        this.index = index;
        this.identifier = identifier;
    }
}
