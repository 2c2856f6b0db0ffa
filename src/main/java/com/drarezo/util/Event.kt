/*
 * Holds a single mutable integer code that identifies an event.
 */
package com.drarezo.util

class Event(var event: Int)
