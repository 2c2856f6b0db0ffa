/*
 * Empty class with no fields or methods.
 */
package com.branoro.events;

public class RecallEvent {

    //消息撤回的事件
}
