package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.framework.view.iv.signature.SignatureView;
import com.solrorix.dc.R;

import java.io.File;

/**
 * The signature board pages open (action "<package>.SignActivity", from MCSignatureBoardPlugin):
 * the user signs on the pad, and OK saves the signature as a PNG in the cache and answers its path
 * as "resultPath". An empty pad answers nothing.
 */
public class SignActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        final SignatureView board = findViewById(R.id.signature);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(getCacheDir(), System.currentTimeMillis() + ".png");
                if (board.hasSignature() && board.save(file.getPath(), false, 0)) {
                    setResult(RESULT_OK, new Intent().putExtra("resultPath", file.getPath()));
                    finish();
                }
            }
        });
    }
}
