// platform: declares the Parcelable com.branoro.map.sdk.event.RefreshModuleChangeEvent for the AIDL interfaces.
package com.branoro.map.sdk.event;

parcelable RefreshModuleChangeEvent;
