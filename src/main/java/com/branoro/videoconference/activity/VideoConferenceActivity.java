package com.branoro.videoconference.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.model.UserInfo;
import com.branoro.model.Conference;
import com.branoro.utils.ConferenceUtil;
import com.google.gson.Gson;
import com.selbemex.SELBEMEX;
import com.selbemex.SELBEMEXPreferences;
import com.selbemex.SELBEMEXView;
import com.selbemex.callbacks.CallBack;
import com.selbemex.entities.ErrorCode;
import com.selbemex.entities.Participant;
import com.selbemex.listeners.SELBEMEXListenerImpl;
import com.solrorix.dc.R;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The video meeting screen, on the meeting SDK (com.selbemex). Started with no extras (the
 * Messages "+" menu, the conference service, the conference module as com.vcrtcdemo.VcLoginActivity)
 * it shows the join form: the meeting server address, kept by the SDK's settings and checked with
 * the server before each join, the meeting number, its password and the display name (the user's
 * own). Started by ConnectApplication.joinMeeting with a conference message ("body") it joins that
 * message's meeting, which guests join without a password, at the server kept. In the meeting: the
 * video views, the participants' names as the SDK reports them, mute, camera off and hang up. The
 * SDK's errors are shown as it reports them; hang up, its end of the meeting and
 * ConferenceUtil.ACTION_EXIT (logout) leave the meeting and the screen.
 */
public class VideoConferenceActivity extends McBaseActivity {

    private SELBEMEXPreferences prefs;
    private SELBEMEX vc;
    private final Map<String, String> participants = new LinkedHashMap<>();

    private View form;
    private View meeting;
    private EditText server;
    private EditText number;
    private EditText password;
    private EditText name;
    private LinearLayout videos;
    private TextView names;

    private final BroadcastReceiver exit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hangUp();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_conference);
        getCustomActionBar().setTitle(getString(R.string.video_conference_title));
        prefs = new SELBEMEXPreferences(this);
        form = findViewById(R.id.video_conference_form);
        meeting = findViewById(R.id.video_conference_meeting);
        server = (EditText) findViewById(R.id.video_conference_server);
        number = (EditText) findViewById(R.id.video_conference_number);
        password = (EditText) findViewById(R.id.video_conference_password);
        name = (EditText) findViewById(R.id.video_conference_name);
        videos = (LinearLayout) findViewById(R.id.video_conference_videos);
        names = (TextView) findViewById(R.id.video_conference_participants);

        server.setText(prefs.getApiServer());
        UserInfo user = application.getMcUser();
        if (user != null) {
            name.setText(user.getCn());
        }
        findViewById(R.id.video_conference_join).setOnClickListener(v -> join());
        ((CompoundButton) findViewById(R.id.video_conference_mute))
                .setOnCheckedChangeListener((button, muted) -> vc.setAudioEnable(!muted));
        ((CompoundButton) findViewById(R.id.video_conference_camera))
                .setOnCheckedChangeListener((button, off) -> vc.setVideoEnable(!off));
        findViewById(R.id.video_conference_hang_up).setOnClickListener(v -> hangUp());
        registerReceiver(exit, new IntentFilter(ConferenceUtil.ACTION_EXIT));

        String body = getIntent().getStringExtra("body");
        if (body != null) {
            try {
                Conference conference = new Gson().fromJson(new JSONObject(body).optString("result"), Conference.class);
                number.setText(conference.getConferenceId());
            } catch (Exception e) {
                MLog.e(e);
            }
            join();
        }
    }

    /** Checks the server address with the server (the SDK keeps it), then joins the meeting. */
    private void join() {
        String address = server.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            server.setError(server.getHint());
            return;
        }
        prefs.setServerAddress(address, new CallBack() {
            @Override
            public void success(String msg) {
                runOnUiThread(() -> connect());
            }

            @Override
            public void failure(String msg) {
                ToastBean.getInstance().showToast(msg);
            }
        });
    }

    private void connect() {
        vc = new SELBEMEX(this);
        vc.setSELBEMEXListener(new Listener());
        vc.connect(number.getText().toString().trim(), password.getText().toString(), name.getText().toString().trim(), new CallBack() {
            @Override
            public void success(String msg) {
            }

            @Override
            public void failure(String msg) {
                ToastBean.getInstance().showToast(msg);
            }
        });
    }

    private void hangUp() {
        leave();
        finish();
    }

    private void leave() {
        if (vc != null) {
            vc.disconnect();
            vc = null;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exit);
        leave();
        super.onDestroy();
    }

    private void showParticipants() {
        names.setText(TextUtils.join("\n", participants.values()));
    }

    private void addVideo(SELBEMEXView view) {
        runOnUiThread(() -> videos.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)));
    }

    private class Listener extends SELBEMEXListenerImpl {

        @Override
        public void onConnected() {
            runOnUiThread(() -> {
                form.setVisibility(View.GONE);
                meeting.setVisibility(View.VISIBLE);
            });
        }

        @Override
        public void onLocalVideo(String displayName, SELBEMEXView view) {
            addVideo(view);
        }

        @Override
        public void onRemoteVideo(String displayName, SELBEMEXView view) {
            addVideo(view);
        }

        @Override
        public void onAddView(String displayName, SELBEMEXView view, String mediaType) {
            addVideo(view);
        }

        @Override
        public void onRemoveView(String displayName, SELBEMEXView view) {
            runOnUiThread(() -> videos.removeView(view));
        }

        @Override
        public void onAddParticipant(Participant participant) {
            runOnUiThread(() -> {
                participants.put(participant.getUuid(), participant.getDisplay_name());
                showParticipants();
            });
        }

        @Override
        public void onUpdateParticipant(Participant participant) {
            onAddParticipant(participant);
        }

        @Override
        public void onRemoveParticipant(String id) {
            runOnUiThread(() -> {
                participants.remove(id);
                showParticipants();
            });
        }

        @Override
        public void onError(ErrorCode error, String message) {
            ToastBean.getInstance().showToast(message);
            if (error == ErrorCode.unauthorized) {
                // the SDK has left the meeting itself
                vc = null;
                runOnUiThread(() -> finish());
            }
        }

        @Override
        public void onDisconnect(String reason) {
            ToastBean.getInstance().showToast(reason);
            hangUp();
        }
    }
}
