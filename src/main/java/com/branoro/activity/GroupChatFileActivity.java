/*
 * Shows the file records of one chat in a full-screen frame holding a ChatRecordFileFragment.
 * start passes the sid in the intent. onCreate builds the container, titles the action bar and
 * adds the fragment for that sid. The chat-record menu is inflated from the options menu callback.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branoro.fragment.ChatRecordFileFragment;
import com.branoro.utils.FragmentUtil;
import com.branoro.wrap.R;
import com.solrorix.dc.aop.ThemeAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 群聊记录文件
 */
public class GroupChatFileActivity extends McBaseActivity {

    /**
     * Intent key shared by start and onCreate.
     */
    private static final String EXTRA_SID = "sid";
    // Join point handed to ThemeAspect when onCreate finishes
    private static JoinPoint.StaticPart onCreateStaticPart = null;
    private ChatRecordFileFragment fileFragment;
    private String mSid;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("GroupChatFileActivity.java", GroupChatFileActivity.class);
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.GroupChatFileActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 45);
    }

    /**
     * The only entry point shown that sets EXTRA_SID. Without it, onCreate passes a null sid to
     * the fragment.
     */
    public static void start(Context context, @NonNull String sid) {
        Intent intent = new Intent(context, GroupChatFileActivity.class);
        intent.putExtra(EXTRA_SID, sid);
        context.startActivity(intent);
    }

    @Override
    public boolean hasActionbar() {
        return true;
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JoinPoint point = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
        try {
            super.onCreate(savedInstanceState);
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The container takes the content id so that FragmentUtil can place the fragment into
            // it.
            frameLayout.setId(R.id.content);
            setContentView(frameLayout);

            getCustomActionBar().setTitle(R.string.file);
            mSid = getIntent().getStringExtra(EXTRA_SID);
            fileFragment = ChatRecordFileFragment.newInstance(mSid);
            // Marks the fragment visible from the start, since it is added directly rather than
            // through a pager.
            fileFragment.setUserVisibleHint(true);
            FragmentUtil.addFragment(getSupportFragmentManager(), fileFragment, R.id.content);
        } finally {
            // Runs whether or not setup succeeds, so the theme aspect always sees this onCreate.
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.solrorix.dc.R.menu.chat_record_manage, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

}
