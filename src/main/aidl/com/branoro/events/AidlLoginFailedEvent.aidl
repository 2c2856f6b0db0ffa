// platform: declares the Parcelable com.branoro.events.AidlLoginFailedEvent for the AIDL interfaces.
package com.branoro.events;

parcelable AidlLoginFailedEvent;
