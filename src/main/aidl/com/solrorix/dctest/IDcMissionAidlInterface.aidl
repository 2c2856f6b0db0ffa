// dc: the app's own service in the web binder pool (the application's matchBinder gives
// DcMissionAidlImpl for this name): Alipay invoice authorization for H5 pages.
package com.solrorix.dctest;

import com.solrorix.dctest.IApliInvoiceCallback;

interface IDcMissionAidlInterface {
    void aliInvoice(String appId, String startMultApp, String url, IApliInvoiceCallback cb);
}
