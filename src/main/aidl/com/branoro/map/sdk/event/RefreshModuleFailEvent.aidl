// platform: declares the Parcelable com.branoro.map.sdk.event.RefreshModuleFailEvent for the AIDL interfaces.
package com.branoro.map.sdk.event;

parcelable RefreshModuleFailEvent;
