// platform: declares the Parcelable com.branoro.type.PayChannelType for the AIDL interfaces.
package com.branoro.type;

parcelable PayChannelType;
