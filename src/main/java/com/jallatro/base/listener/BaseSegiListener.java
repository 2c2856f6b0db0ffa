/*
 * Empty marker type that SegiListenerManager uses to store all listeners together.
 */
package com.jallatro.base.listener;

public interface BaseSegiListener {
}
