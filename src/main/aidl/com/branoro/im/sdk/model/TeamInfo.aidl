// platform: declares the Parcelable com.branoro.im.sdk.model.TeamInfo for the AIDL interfaces.
package com.branoro.im.sdk.model;

parcelable TeamInfo;
