/*
 * Shows a chat's history as tabbed pages in a swipeable pager, with a search button and a loading
 * indicator. The launching intent, usually built with IntentBuilder, carries the session id, a
 * display name and the tab to open first. onCreate reads those extras, then afterViews builds a
 * ChatRecordPagerAdapter for the session, links the tabs to the pager and registers a LinkBean
 * that onDestroy unregisters. setEnable, showLoading and hideLoading are public so other code can
 * lock page changes and drive the spinner while it works.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.ChatRecordPagerAdapter;
import com.branoro.bean.LinkBean;
import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.utils.TabLayoutUtils;
import com.branoro.wrap.R;
import com.solrorix.dc.aop.ThemeAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ChatRecordActivity extends McBaseActivity {
    public static final String SID_EXTRA = "sid";
    public static final String UID_EXTRA = "uid";
    public static final String CURRENT_ITEM_EXTRA = "currentItem";
    public static final String NAME_EXTRA = "name";

    private static JoinPoint.StaticPart onCreateStaticPart;

    private String mSid;

    private String mUid;

    /**
     * Stays 0, the first tab, when the intent carries no currentItem extra.
     */
    private int currentItem = 0;

    private String mName;


    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(com.solrorix.dc.R.id.view_pager)
    HackyViewPager viewPager;
    @BindView(com.branoro.R.id.search)
    View searchView;

    private ChatRecordPagerAdapter mPagerAdapter;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;

    private LinkBean linkBean;

    static {
        initJoinPoints();
    }

    // Join point handed to ThemeAspect when onCreate finishes
    private static void initJoinPoints() {
        Factory factory = new Factory("ChatRecordActivity.java", ChatRecordActivity.class);
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.ChatRecordActivity", "android.os.Bundle",
                "savedInstanceState", "", "void"), 53);
    }

    @Override
    protected boolean isOverlay() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JoinPoint point = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
        try {
            super.onCreate(savedInstanceState);
            setContentView(com.solrorix.dc.R.layout.activity_chat_record);
            ButterKnife.bind(this);
            injectExtras();
            afterViews();
        } finally {
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    private void injectExtras() {
        final Bundle args = getIntent().getExtras();
        if (args != null) {
            if (args.containsKey(SID_EXTRA)) {
                mSid = args.getString(SID_EXTRA);
            }
            if(args.containsKey(UID_EXTRA)) {
                mUid = args.getString(UID_EXTRA);
            }
            if(args.containsKey(CURRENT_ITEM_EXTRA)) {
                currentItem = args.getInt(CURRENT_ITEM_EXTRA);
            }
            if (args.containsKey(NAME_EXTRA)) {
                mName = args.getString(NAME_EXTRA);
            }
        }
    }

    void afterViews() {
        // Uses the bound views, so it must run after ButterKnife.bind in onCreate.
        getCustomActionBar().setTitle(getString(com.solrorix.dc.R.string.chat_record));

        // Registered here and paired with the unregister in onDestroy.
        linkBean = LinkBean.newInstance(this);
        linkBean.register();

        // Pull-to-refresh is switched off. The layout serves only as a spinner driven by
        // showLoading and hideLoading.
        refreshLayout.setEnabled(false);
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setColorSchemeResources(com.solrorix.dc.R.color.chat_record_tab_indicator);

        mPagerAdapter = new ChatRecordPagerAdapter(this,mSid);
        mPagerAdapter.setName(mName);
        viewPager.setAdapter(mPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        // Set before setupWithViewPager so the tab layout picks up this page as the selected tab.
        viewPager.setCurrentItem(currentItem);
        tabLayout.setupWithViewPager(viewPager);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are combined with a bitwise OR into one int.
                SearchActivity.start(ChatRecordActivity.this,mSid, SearchActivity.FLAG_CHAT_RECORD | SearchActivity.FLAG_RESULT,null);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that failed before afterViews registered the LinkBean.
        if (linkBean != null) {
            linkBean.unregister();
        }
        super.onDestroy();
    }

    /**
     * Passing false both disables tab taps and locks swiping, so the user cannot leave the current
     * page. Passing true restores both.
     */
    public void setEnable(boolean isEnable) {
        TabLayoutUtils.enableTabs(tabLayout, isEnable);
        viewPager.setLocked(!isEnable);
    }

    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    public void hideLoading() {
        refreshLayout.setRefreshing(false);
    }


    /**
     * Example: ChatRecordActivity.intent(ctx).sid(s).currentItem(1).start() opens the second tab
     * for session s.
     */
    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static class IntentBuilder {

        private Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, ChatRecordActivity.class);
        }

        /**
         * Each setter adds one extra and returns the builder, so calls can be chained in any order
         * before start.
         */
        public IntentBuilder sid(String sid) {
            intent.putExtra(SID_EXTRA, sid);
            return this;
        }

        public IntentBuilder uid(String uid) {
            intent.putExtra(UID_EXTRA, uid);
            return this;
        }

        public IntentBuilder currentItem(int item) {
            intent.putExtra(CURRENT_ITEM_EXTRA, item);
            return this;
        }

        public IntentBuilder name(String name){
            intent.putExtra(NAME_EXTRA,name);
            return this;
        }

        /**
         * Launches from the context given to the constructor.
         */
        public void start(){
            context.startActivity(intent);
        }


    }
}
