/*
 * Confirmation screen opened for a result. It reads type, isLeader, jid and quantity from the
 * launching intent and hides the send image for leaders. Sending with the Direct type first opens
 * ChooseContactGroupActivity and passes that screen's RESULT_OK data back unchanged; with any
 * other type, jid goes straight back to the caller with RESULT_OK. Closing the screen returns
 * RESULT_CANCELED.
 */
package com.branoro.luckymoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.type.LMType;

public class PackActivity extends FragmentActivity {
    /**
     * Request code for the contact-group screen; onActivityResult forwards only replies that carry
     * it.
     */
    public static final int REQUEST_PACK = 100;
    @BindView(R2.id.lm_pack_ok_send)
    ImageView lm_pack_ok_send;
    LMType type;
    boolean isLeader;
    String jid;
    int quantity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_pack);
        ButterKnife.bind(this);
        // Null when the extra is missing, which makes the Direct check fail and sends the plain
        // jid reply.
        type = (LMType) getIntent().getSerializableExtra("type");
        isLeader = getIntent().getBooleanExtra("isLeader", false);
        jid = getIntent().getStringExtra("jid");
        // Defaults to 0 when absent and is only forwarded to the contact-group screen.
        quantity = getIntent().getIntExtra("quantity", 0);
        afterViews();
    }

    public void afterViews(){
        // For leaders the send image is GONE, so clickSend cannot be reached by tapping.
        lm_pack_ok_send.setVisibility(isLeader ? View.GONE : View.VISIBLE);
    }

    @OnClick(R2.id.lm_pack_ok_close)
    void clickClose(){
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R2.id.lm_pack_ok_send)
    void clickSend(){
        // A null or empty jid makes the tap do nothing, and the screen stays open.
        if (!TextUtils.isEmpty(jid)) {
            if (type == LMType.Direct) {
                Intent intent = new Intent(this, ChooseContactGroupActivity.class);
                intent.putExtra("jid", jid);
                intent.putExtra("quantity", quantity);
                intent.putExtra("type", type);
                startActivityForResult(intent, REQUEST_PACK);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("jid", jid));
                finish();
                // Passing 0 for both arguments turns off the exit animation.
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled contact-group screen leaves this one open, so the
        // user can send again or close.
        switch (resultCode){
            case RESULT_OK:
                if(requestCode == REQUEST_PACK){
                    // The child's data intent is passed on as-is, whatever extras it holds.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }
}
