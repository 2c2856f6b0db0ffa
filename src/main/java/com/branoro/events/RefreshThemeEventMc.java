/*
 * Extends McBaseEvent without adding any fields or methods.
 */
package com.branoro.events;

public class RefreshThemeEventMc extends McBaseEvent {

    /**
     * 切换主题后的通知
     */
}
