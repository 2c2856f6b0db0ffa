package com.branoro.commonui.event;

/** A meeting was added from a chat; the chat screen closes. */
public class MeetingAddEvent {
}
