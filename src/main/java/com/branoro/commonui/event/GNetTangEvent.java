package com.branoro.commonui.event;

/**
 * Events of the voice/video call screen. Each carries the call message (JSON of
 * IMMessage.ElementMideaCall) that the app sends on to the chat.
 */
public class GNetTangEvent {

    private final String str;

    public GNetTangEvent(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }

    /** A message of a one-to-one call. */
    public static class SingleChatEvent extends GNetTangEvent {
        public SingleChatEvent(String str) {
            super(str);
        }
    }

    /** A message of a group call. */
    public static class GroupChatEvent extends GNetTangEvent {
        public GroupChatEvent(String str) {
            super(str);
        }
    }

    /** Members were asked to join a group call. */
    public static class GroupMemberAddEvent extends GNetTangEvent {
        public GroupMemberAddEvent(String str) {
            super(str);
        }
    }

    /** A one-to-one call asked to become a group call. */
    public static class SingleChangeGroupEvent extends GNetTangEvent {
        public SingleChangeGroupEvent(String str) {
            super(str);
        }
    }
}
