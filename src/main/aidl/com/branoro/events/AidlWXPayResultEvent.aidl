// platform: declares the Parcelable com.branoro.events.AidlWXPayResultEvent for the AIDL interfaces.
package com.branoro.events;

parcelable AidlWXPayResultEvent;
