// platform: declares the Parcelable android.content.Intent for the AIDL interfaces.
package android.content;

parcelable Intent;
