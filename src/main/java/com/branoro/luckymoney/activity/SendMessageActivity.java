/*
 * Collects a short message and hands it back to the calling activity as the "message" extra with
 * RESULT_OK. Tapping send checks the trimmed text. Tapping the surrounding layout closes the
 * screen with no result and no animation.
 */
package com.branoro.luckymoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.luckymoney.R;

public class SendMessageActivity extends FragmentActivity {

    @BindView(R.id.message_content)
    EditText message_content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_send_message);
        ButterKnife.bind(this);
        StatusBarUtil.updateStateBar(getResources().getColor(R.color.lm_redee), this);
    }

    @OnClick(R.id.message_send)
    void clickSend() {
        // Trimming first means input made only of spaces counts as empty.
        String messageStr = message_content.getText().toString().trim();
        // Empty input does nothing at all: no toast, no result, and the screen stays open.
        if (!TextUtils.isEmpty(messageStr)) {
            // The limit is on the trimmed length, so 30 characters are accepted and 31 show the
            // error and keep the screen open.
            if (messageStr.length() > 30) {
                Toast.makeText(this, getString(R.string.lm_error_maxstr30), Toast.LENGTH_SHORT).show();
            } else {
                // The result must be set before finish() in clickMessage, or the caller would not
                // receive the message.
                setResult(RESULT_OK, new Intent().putExtra("message", messageStr));
                clickMessage();
            }
        }
    }

    @OnClick(R.id.message_layout)
    void clickMessage() {
        finish();
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
    }
}
