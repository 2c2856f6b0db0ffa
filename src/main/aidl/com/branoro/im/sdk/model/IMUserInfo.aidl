// platform: declares the Parcelable com.branoro.im.sdk.model.IMUserInfo for the AIDL interfaces.
package com.branoro.im.sdk.model;

parcelable IMUserInfo;
