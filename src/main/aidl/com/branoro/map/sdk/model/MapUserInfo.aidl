// platform: declares the Parcelable com.branoro.map.sdk.model.MapUserInfo for the AIDL interfaces.
package com.branoro.map.sdk.model;

parcelable MapUserInfo;
