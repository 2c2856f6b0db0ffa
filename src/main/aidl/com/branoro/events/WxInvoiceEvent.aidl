// platform: declares the Parcelable com.branoro.events.WxInvoiceEvent for the AIDL interfaces.
package com.branoro.events;

parcelable WxInvoiceEvent;
