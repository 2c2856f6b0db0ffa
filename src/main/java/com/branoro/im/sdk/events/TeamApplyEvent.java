package com.branoro.im.sdk.events;

/**
 * A stored team application changed its result.
 */
public class TeamApplyEvent {
}
