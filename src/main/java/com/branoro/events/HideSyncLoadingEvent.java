/*
 * Contains no data; the type alone is the message.
 */
package com.branoro.events;

public class HideSyncLoadingEvent {
}
