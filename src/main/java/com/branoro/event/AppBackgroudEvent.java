/*
 * Empty marker class with no fields or methods; its type alone distinguishes it.
 */
package com.branoro.event;

public class AppBackgroudEvent {
}
