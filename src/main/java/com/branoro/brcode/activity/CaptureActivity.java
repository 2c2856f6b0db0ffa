package com.branoro.brcode.activity;

import android.content.Intent;
import android.graphics.Bitmap;

import com.branoro.brcode.BRCode;
import com.google.zxing.Result;
import com.solrorix.dc.R;

/**
 * The QR and bar code scanner. A caller that started it for a result gets the code back as
 * SCAN_RESULT (and its format as SCAN_RESULT_TYPE); otherwise the code goes to BRCode's handler.
 */
public class CaptureActivity extends com.framework.view.zxing.CaptureActivity {

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        String text = rawResult.getText();
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra("SCAN_RESULT", text);
            data.putExtra("SCAN_RESULT_TYPE", rawResult.getBarcodeFormat().toString());
            setResult(RESULT_OK, data);
        } else {
            BRCode.handle(text);
        }
        finish();
    }

    @Override
    protected void setLoadingDialogCanelable(boolean isCancelable) {
    }
}
