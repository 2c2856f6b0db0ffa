// platform: declares the Parcelable com.branoro.events.RefreshWebEvent for the AIDL interfaces.
package com.branoro.events;

parcelable RefreshWebEvent;
