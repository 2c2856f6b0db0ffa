// platform: declares the Parcelable com.branoro.events.ClearCookieEvent for the AIDL interfaces.
package com.branoro.events;

parcelable ClearCookieEvent;
