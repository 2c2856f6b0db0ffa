/*
 * Base class for modules under access management: refreshAccess runs on each resume and again on
 * every AccessChangeEvent, which is delivered on the main thread.
 */
package com.branoro.fragment;

import com.branoro.events.AccessChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * fragment接入基类
 * 有接入管理的模块继承此类
 */

public abstract class McBaseAccessFragment extends McBaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        refreshAccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccessChangeEvent event) {
        refreshAccess();
    }

    /**
     * 刷新接入状态
     */
    public abstract void refreshAccess();
}
