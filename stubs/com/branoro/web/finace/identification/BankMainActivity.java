/*
 * Stand-in for the OCR vendor's bank card recognition screen, which the financial H5 plugin
 * (MideaFinancePlugin, action discernBank) starts by class name and whose
 * result it reads from the file EXBankCardInfo in the app's cache folder. No registry serves the
 * recognizer (a native engine over the camera): this screen recognizes nothing, writes no result
 * and closes as cancelled, so the page is told the recognition failed. Written from its caller.
 */
package com.branoro.web.finace.identification;

import android.app.Activity;
import android.os.Bundle;

public class BankMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
