// platform: declares the Parcelable com.branoro.events.VPNResultEvent for the AIDL interfaces.
package com.branoro.events;

parcelable VPNResultEvent;
