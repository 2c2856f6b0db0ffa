// platform: declares the Parcelable com.branoro.map.sdk.event.RefreshModuleProgressEvent for the AIDL interfaces.
package com.branoro.map.sdk.event;

parcelable RefreshModuleProgressEvent;
