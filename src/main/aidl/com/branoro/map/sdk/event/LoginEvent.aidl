// platform: declares the Parcelable com.branoro.map.sdk.event.LoginEvent for the AIDL interfaces.
package com.branoro.map.sdk.event;

parcelable LoginEvent;
