/*
 * Relays logout notices from the AccountVM singleton to one activity-level listener. onCreate
 * stores the listener and registers a wrapper with AccountVM. onDestroy unregisters that same
 * wrapper object, so the two calls must be paired.
 */
package com.branoro.b2blibs.viewmodel;

import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;

/**
 * BaseActivity业务逻辑
 */
public class BaseActivityVM {

    private OnLogoutListener mOnLogoutListener;
    private AccountVM.OnLogoutListener mOnLogoutListenerVM;

    public void onCreate(OnLogoutListener onLogoutListener) {
        //注册退出吊单事件监听
        this.mOnLogoutListener = onLogoutListener;
        // The wrapper reads the field when called and skips a null listener, passing the kickedOut
        // flag through unchanged.
        mOnLogoutListenerVM = new AccountVM.OnLogoutListener() {
            @Override
            public void onLogout(final boolean kickedOut) {
                if (BaseActivityVM.this.mOnLogoutListener != null) {
                    BaseActivityVM.this.mOnLogoutListener.onLogout(kickedOut);
                }
            }
        };
        AccountVM.getInstance().addOnLogoutListener(mOnLogoutListenerVM);
    }

    public void onRestart() {
    }

    public void onDestroy() {
        //移除退出吊单事件监听
        AccountVM.getInstance().removeOnLogoutListener(mOnLogoutListenerVM);
    }

    public interface OnLogoutListener {
        void onLogout(boolean kickedOut);
    }
}
