/*
 * Stand-in for the OCR vendor's ID card recognition screen, which the financial H5 plugin
 * (MideaFinancePlugin, action discernIDcard) starts by class name and whose
 * result it reads from the file EXIDCardResult in the app's cache folder. No registry serves the
 * recognizer (a native engine over the camera): this screen recognizes nothing, writes no result
 * and closes as cancelled, so the page is told the recognition failed. Written from its caller.
 */
package com.branoro.web.finace.identification;

import android.app.Activity;
import android.os.Bundle;

public class IdCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
