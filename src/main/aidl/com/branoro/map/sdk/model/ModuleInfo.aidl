// platform: declares the Parcelable com.branoro.map.sdk.model.ModuleInfo for the AIDL interfaces.
package com.branoro.map.sdk.model;

parcelable ModuleInfo;
