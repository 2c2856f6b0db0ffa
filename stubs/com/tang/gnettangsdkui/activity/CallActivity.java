/*
 * Stand-in for the vendor call SDK's call screen, which CallBean starts by class name
 * (com.tang.gnettangsdkui.activity.CallActivity) for calls from a colleague card, a chat, the dial
 * pad and group calls. No registry serves the call SDK, and its calls go through the vendor's
 * conference service: this screen places no call. It shows what CallBean hands it: the parties
 * (extra "extra", a CallParams as JSON: the caller, the one called with his number, or the group and
 * its participants), the numbers to fall back on (extra "extra_tels") and the number dialled
 * ("extra_tel"); its button hangs up, closing the screen. Written from its caller.
 */
package com.tang.gnettangsdkui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.commonui.model.CallParams;
import com.branoro.commonui.model.UserEntity;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CallActivity extends Activity {

    private LinearLayout screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);

        CallParams params = new Gson().fromJson(getIntent().getStringExtra("extra"), CallParams.class);
        if (params != null && params.mySelf != null) {
            line(params.mySelf.getUserName());
        }
        if (params != null && params.peer != null) {
            line(params.peer.getUserName());
            line(params.peer.getBindPhoneNumber());
        }
        if (params != null && params.group != null) {
            line(params.group.getGroupName());
            if (params.group.getParticipants() != null) {
                for (UserEntity user : params.group.getParticipants()) {
                    line(user.getUserName());
                }
            }
        }
        line(getIntent().getStringExtra("extra_tel"));
        ArrayList<String> tels = getIntent().getStringArrayListExtra("extra_tels");
        if (tels != null) {
            for (String tel : tels) {
                line(tel);
            }
        }

        Button hangUp = new Button(this);
        hangUp.setText("Hang up");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        screen.addView(hangUp);
        setContentView(screen);
    }

    private void line(String text) {
        if (!TextUtils.isEmpty(text)) {
            TextView view = new TextView(this);
            view.setText(text);
            screen.addView(view);
        }
    }
}
