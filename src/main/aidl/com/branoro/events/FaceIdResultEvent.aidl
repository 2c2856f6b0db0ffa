// platform: declares the Parcelable com.branoro.events.FaceIdResultEvent for the AIDL interfaces.
package com.branoro.events;

parcelable FaceIdResultEvent;
