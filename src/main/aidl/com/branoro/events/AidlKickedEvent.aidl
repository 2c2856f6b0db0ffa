// platform: declares the Parcelable com.branoro.events.AidlKickedEvent for the AIDL interfaces.
package com.branoro.events;

parcelable AidlKickedEvent;
