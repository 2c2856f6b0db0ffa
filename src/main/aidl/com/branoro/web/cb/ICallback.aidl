// The main process's events, relayed to H5 pages in another process.
package com.branoro.web.cb;

import com.branoro.events.AidlFileCallBackEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.events.AidlWXPayResultEvent;
import com.branoro.events.ClearCookieEvent;
import com.branoro.events.FaceIdResultEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.events.VPNResultEvent;
import com.branoro.events.WxInvoiceEvent;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;

interface ICallback {
    void moduleChangeEvent(in RefreshModuleChangeEvent event);
    void moduleProgressEvent(in RefreshModuleProgressEvent event);
    void moduleFailEvent(in RefreshModuleFailEvent event);
    void mapLocationEvent(in UpdatingMapLocationEvent event);
    void loginEvent(in LoginEvent event);
    void refreshWebEvent(in RefreshWebEvent event);
    void kickedEvent(in AidlKickedEvent event);
    void loginFailedEvent(in AidlLoginFailedEvent event);
    void payResultEvent(in AidlWXPayResultEvent event);
    void vpnResultEvent(in VPNResultEvent event);
    void faceIdResultEvent(in FaceIdResultEvent event);
    void wxInvoiceEvent(in WxInvoiceEvent event);
    void fileCallBackEvent(in AidlFileCallBackEvent event);
    void clearWebCache(in ClearCookieEvent event);
}
