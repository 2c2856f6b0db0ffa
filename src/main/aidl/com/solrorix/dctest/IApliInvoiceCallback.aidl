// dc: the answer of an Alipay invoice authorization, back to the H5 plugin that asked for it
// (DcCommonPlugin): the result's entries as a JSON object, or the failure as JSON.
package com.solrorix.dctest;

interface IApliInvoiceCallback {
    void onResult(String jsonStr);
    void onFail(String error);
}
