// platform: declares the Parcelable com.branoro.map.sdk.model.VersionInfo for the AIDL interfaces.
package com.branoro.map.sdk.model;

parcelable VersionInfo;
