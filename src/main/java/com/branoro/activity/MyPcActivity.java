package com.branoro.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.branoro.bean.SessionBean;
import com.branoro.bean.ToastBean;
import com.branoro.events.ClearSessionEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.event.MdEvent;
import com.solrorix.dc.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The settings of the chat with my own PC (the chat whose uid is mine): its history and clearing
 * it.
 */
public class MyPcActivity extends McBaseActivity {
    private String uid;
    private String sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pc);
        getCustomActionBar().setTitle(getString(R.string.my_pc));
        uid = getIntent().getStringExtra(ChatActivity.UID_EXTRA);
        sid = getIntent().getStringExtra(ChatActivity.SID_EXTRA);
        findViewById(R.id.view_check_chat_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRecordActivity.intent(MyPcActivity.this).sid(sid).uid(uid).name(getString(R.string.my_pc)).start();
            }
        });
        findViewById(R.id.view_chat_setting_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClear();
            }
        });
    }

    private void confirmClear() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.warning_delete_chat_history)
                .setPositiveButton(com.branoro.wrap.R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SessionBean.getInstance().resetExtra(sid);
                        EventBus.getDefault().post(new SessionChangeEvent(null));
                        EventBus.getDefault().post(new ClearSessionEvent());
                        EventBus.getDefault().post(new MdEvent.MessageClearEvent(uid));
                        ToastBean.getInstance().showToast(getString(R.string.chat_setting_finish_delete));
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
        McDialogFragment.newInstance(dialog).show(getSupportFragmentManager());
    }
}
