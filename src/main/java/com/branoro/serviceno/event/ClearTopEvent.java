/*
 * Carries no data; an instance signals by its type alone.
 */
package com.branoro.serviceno.event;

public class ClearTopEvent {
}
