package com.branoro.events;

/**
 * The app's own events (login, language, theme) that screens and H5 pages follow.
 */
public class McBaseEvent {
}
