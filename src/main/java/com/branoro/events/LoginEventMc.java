/*
 * Subclass of McBaseEvent that adds no members of its own.
 */
package com.branoro.events;

public class LoginEventMc extends McBaseEvent {
}
