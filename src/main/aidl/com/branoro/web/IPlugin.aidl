// The plugins' work done in the main process: scan extras, shake, files, speech, sharing.
package com.branoro.web;

import android.content.Intent;
import com.branoro.web.cb.IFlyTekCallBack;
import com.branoro.web.cb.IOpenFileCallBack;
import com.branoro.web.cb.IShakeCallBack;
import com.branoro.web.cb.IWeChatCallBack;

interface IPlugin {
    void initScan(String scanIdentifier);
    String getUrlExtras(String url);
    void shakeStop();
    void shakeStart(IShakeCallBack cb);
    String getOpenIdentifier();
    String getScanExtras();
    void setScanExtras(String extras);
    String getExtra();
    void setExtra(String args);
    Intent getMatisseIntent(int max);
    void setExtraNull();
    String getExtra1(String args, in Map map);
    String getExtra2(String args);
    void openFile(String url, IOpenFileCallBack icb, String sourceFileName, String type);
    void speakAction(String type, String head, String tail, IFlyTekCallBack icf);
    void weChatAction(String url, String title, String descrip, String icon, int actionType, IWeChatCallBack iWeChatCallBack);
}
