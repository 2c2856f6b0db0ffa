// platform: declares the Parcelable com.branoro.map.sdk.event.UpdatingMapLocationEvent for the AIDL interfaces.
package com.branoro.map.sdk.event;

parcelable UpdatingMapLocationEvent;
