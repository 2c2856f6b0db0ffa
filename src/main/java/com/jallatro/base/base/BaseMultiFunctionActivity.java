/*
 * Activity whose fragments control the loading dialog through message codes, and which can require
 * two back presses within two seconds before it finishes.
 */
package com.jallatro.base.base;

import android.view.KeyEvent;

import com.framework.lib.fragment.FragmentMessageListener;
import com.jallatro.base.R;

public abstract class BaseMultiFunctionActivity extends BaseFragmentActivity implements FragmentMessageListener {
    /**
     * Off by default, so the back key takes the inherited path.
     */
    private boolean mIsDoubleClickExit = false;

    private long mLastRunBackgroundTime;

    @Override
    public void handleFragmentMessage(String tag, int what, Object obj) {
        // -2000: 显示加载框；-3000: 关闭加载框；-1000: 按指定可关闭性创建加载框
        if (-2000 == what) {
            showLoadingDialog();
        } else if (-3000 == what) {
            dismissLoadingDialog();
        } else if (-1000 == what) {
            // obj must be a Boolean that sets cancelability, and tag becomes the dialog message;
            // any other type throws ClassCastException, and null throws NullPointerException on
            // unboxing.
            createLoadingDialog((boolean) obj, tag);
        }
    }

    public void isDoubleClickExit(boolean isDoubleClickExit) {
        mIsDoubleClickExit = isDoubleClickExit;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;

        if (mIsDoubleClickExit && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && KeyEvent.ACTION_DOWN == event.getAction()) {
            long curTime = System.currentTimeMillis();

            // The first press only records the time and shows the hint. Presses at 1000 and 2500
            // ms finish the activity; presses at 1000 and 3500 ms show the hint again and restart
            // the window.
            if (0 == mLastRunBackgroundTime) {
                mLastRunBackgroundTime = curTime;
                show(R.string.exit_system);
            }
            else {
                if (curTime - mLastRunBackgroundTime > 2000) {
                    show(R.string.exit_system);
                    mLastRunBackgroundTime = curTime;
                }
                else {
                    finish();
                }
            }

            // Consumed even when only the hint shows, so the back press never reaches the
            // inherited handling.
            handled = true;
        }
        else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }
}
