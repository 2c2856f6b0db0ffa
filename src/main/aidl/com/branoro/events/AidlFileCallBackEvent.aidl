// platform: declares the Parcelable com.branoro.events.AidlFileCallBackEvent for the AIDL interfaces.
package com.branoro.events;

parcelable AidlFileCallBackEvent;
