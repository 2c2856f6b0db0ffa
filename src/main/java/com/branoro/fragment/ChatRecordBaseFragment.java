/*
 * Base fragment for chat-record pages that share the host activity's action bar and switch between
 * a browse mode and an edit mode. onCreateView takes the bar's back button and select-all checkbox
 * and then inflates or reuses the root view. onViewCreated runs beforeInject (managers, session
 * id, name, sidType), then view binding, then afterView. lazyLoad fires once the fragment has been
 * both resumed and made visible, whichever happens last. The manage menu item calls switchMode,
 * and restoreActionBar redraws the bar from isEdit.
 */
package com.branoro.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.branoro.R;
import com.branoro.activity.ChatRecordActivity;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;

/**
 * 聊天记录基类
 */

public abstract class ChatRecordBaseFragment extends McBaseFragment {

    /**
     * Argument key for the session id, read in beforeInject through getArguments, so the fragment
     * must be created with arguments set.
     */
    public static final String SID_ARG = "sid";

    public static final String NAME_ARG = "name";

    /**
     * Changed only by switchMode and read by restoreActionBar to choose which bar controls are
     * shown.
     */
    protected boolean isEdit = false;
    protected View mRootView;
    protected View backButton;
    protected CheckBox selectButton;
    protected TextView editButton;
    protected View barView;
    protected String mSid;
    protected String mUid;
    protected String mName;
    protected boolean hasInit = false; // 是否已经 onResume 过
    /**
     * Last value passed to setUserVisibleHint. Together with hasInit it decides when lazyLoad may
     * run.
     */
    private boolean mIsVisibleToUser;
    protected MessageManager mMessageManager;
    protected SidManager sidManager;
    /**
     * Set by lazyLoad so that later resumes or visibility changes do not load again.
     */
    protected boolean loaded = false;
    protected boolean canLoadMore = true;
    protected int sidType = 0;      //  0 单人 1 群聊 2公众号
    /**
     * Set in onViewCreated and released in onDestroyView.
     */
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the manage menu item.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The cast below needs an action bar whose custom view contains actionbar_back.
        if (!(getActivity() instanceof McBaseActivity)) {
            throw new IllegalArgumentException("activity must extends ChatRecordActivity");
        }
        barView = ((McBaseActivity) getActivity()).getSupportActionBar().getCustomView();
        backButton = barView.findViewById(R.id.actionbar_back);
        // Returns the checkbox already on the bar if there is one, so fragments sharing the bar
        // share one button.
        selectButton = createSelectAllButton(barView);

        // A cached root may still be attached to its old container. A view can have only one
        // parent, so it must be detached before it is returned again.
        if (cacheRootView() && mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            mRootView = inflater.inflate(getLayoutId(), container, false);
        }

        return mRootView;
    }

    /**
     * 是否缓存ViewTree
     */
    protected boolean cacheRootView() {
        // With the default of false, every onCreateView inflates a fresh view tree.
        return false;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This order lets subclass hooks use mSid and the managers before binding, and lets
        // afterView use the bound views.
        beforeInject();
        unbinder = ButterKnife.bind(this, view);
        afterView();
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @CallSuper
    protected void beforeInject() {
        mMessageManager = MIMClient.getManager(MessageManager.class);
        sidManager = MIMClient.getManager(SidManager.class);
        mSid = getArguments().getString(SID_ARG);
        // Maps the session type to sidType: group chat gives 1, service number gives 2, anything
        // else gives 0.
        switch (sidManager.getType(mSid)) {
            case GROUPCHAT:
                sidType = 1;
                break;
            case SERVICE_NO:
                sidType = 2;
                break;
            default:
                sidType = 0;
                break;
        }
        mName = getArguments().getString(NAME_ARG);
    }

    protected void afterView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        hasInit = true;
        // Covers the case where the visible hint arrived before the first resume.
        if (mIsVisibleToUser && !loaded) {
            lazyLoad();
        }
    }

    @Override
    @CallSuper
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // hasInit keeps the shared bar untouched before the first resume. Once resumed, the bar is
        // redrawn each time this page becomes visible.
        if (isVisibleToUser && hasInit) {
            restoreActionBar();
            if (!loaded) {
                lazyLoad();
            }
        }
    }

    @CallSuper
    protected void lazyLoad() {
        // Overrides must call super so that loaded is set and the load is not repeated.
        loaded = true;
    }

    protected void restoreActionBar() {
        // The manage view is looked up on every call and may be absent, so its text is only set
        // when it is found.
        editButton = (TextView) barView.findViewById(com.solrorix.dc.R.id.action_manage);
        if (isEdit) {
            backButton.setVisibility(View.GONE);
            selectButton.setVisibility(View.VISIBLE);
            if (editButton != null) {
                editButton.setText(com.solrorix.dc.R.string.cancel);
            }
        } else {
            backButton.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.GONE);
            if (editButton != null) {
                editButton.setText(com.solrorix.dc.R.string.label_app_manage);
            }
        }
    }

    public final void switchMode() {
        // Starting from browse mode, isEdit becomes true. The activity is told setEnable(false),
        // the back button is hidden, select-all is shown, and the manage text becomes cancel.
        isEdit = !isEdit;

        if (getActivity() instanceof ChatRecordActivity) {
            ((ChatRecordActivity) getActivity()).setEnable(!isEdit);
        }

        restoreActionBar();
    }

    private static CheckBox createSelectAllButton(View barView) {
        // 10dp converted to pixels and used as padding on all sides.
        int p = ScreenUtil.dip2px(barView.getContext(), 10);

        CheckBox selectButton = (CheckBox) barView.findViewById(com.branoro.wrap.R.id.allSelectButton);

        if (selectButton == null) {
            selectButton = new CheckBox(barView.getContext());
            selectButton.setId(com.branoro.wrap.R.id.allSelectButton);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            // Removing the button drawable leaves a text-only toggle whose label flips between
            // select-all and cancel.
            selectButton.setButtonDrawable(null);
            selectButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    buttonView.setText(isChecked ? com.solrorix.dc.R.string.cancel
                            : com.solrorix.dc.R.string.chat_record_all_select);
                }
            });
            selectButton.setGravity(Gravity.CENTER);
            selectButton.setPadding(p, p, p, p);
            selectButton.setText(com.solrorix.dc.R.string.chat_record_all_select);
            int[] ATTRS = { R.attr.actionbar_text_color };
            TypedArray ta = barView.getContext().obtainStyledAttributes(ATTRS);
            // Falls back to opaque black when the theme does not define the attribute.
            int textColorInt = ta.getColor(0, 0xFF000000);
            ta.recycle();
            selectButton.setTextColor(textColorInt);
            selectButton.setLayoutParams(rlp);

            // 仅在编辑模式下显示
            selectButton.setVisibility(View.GONE);

            ((RelativeLayout) barView).addView(selectButton);
        }
        return selectButton;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.solrorix.dc.R.id.action_manage) {
            // Only the visible fragment toggles its mode, but the item is consumed either way.
            if (mIsVisibleToUser) {
                switchMode();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 是否已删除
     */
    protected final boolean hasDeleted(IMMessage message) {
        // Deleted ids are stored per session, for example under "delIds_abc" for session "abc",
        // as a ";"-terminated list ("m1;m2;"), and matched as a whole entry.
        String key = "delIds_" + message.getSId();
        String ids = ConfigBean.getInstance().get(key, "", true);
        // The leading ";" lets the first entry match. For ids "m1;m2;" and mid "m1", the text
        // ";m1;m2;" contains ";m1;", while mid "m" finds no ";m;" and gives false.
        if ((";" + ids).contains(";" + message.getMid() + ";")) {
            return true;
        }
        return false;
    }

    /**
     * 是否是上线消息
     */
    protected final boolean online(IMMessage message) {
        // Plain substring test on the raw body. A body written as "online": 1 with a space does
        // not match.
        return message.getBody().contains("\"online\":1");
    }

    /**
     * 滚动监听，同时监听控件内容区域的滚动
     */
    abstract static class OnVerticalScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The top check is tested first, so when the content fits without scrolling, only
            // onScrolledToTop fires.
            if (!recyclerView.canScrollVertically(-1)) {
                onScrolledToTop();
            } else if (!recyclerView.canScrollVertically(1)) {
                onScrolledToBottom();
            }
            // A dy of zero calls neither direction hook.
            if (dy < 0) {
                onScrolledUp(dy);
            } else if (dy > 0) {
                onScrolledDown(dy);
            }
        }

        /**
         * Forwards to the no-argument hook, so subclasses can override whichever form they need.
         */
        public void onScrolledUp(int dy) {
            onScrolledUp();
        }

        public void onScrolledDown(int dy) {
            onScrolledDown();
        }

        public void onScrolledUp() {
        }

        public void onScrolledDown() {
        }

        public void onScrolledToTop() {
        }

        public void onScrolledToBottom() {
        }
    }

}
