/*
 * Holds a lazily created singleton that owns its own AccountSLKAdapter, built fresh on each call
 * to initialize.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.content.Context;

import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;

public class BoxVM {

    private String TAG = BoxVM.class.getSimpleName();
    private static volatile BoxVM sBoxVM = null;
    private AccountSLKAdapter mAccountSLKAdapter;

    public static BoxVM getInstance() {
        if (sBoxVM == null) {
            // Double-checked locking with the volatile field ensures that only one instance is
            // ever created across threads.
            synchronized (BoxVM.class) {
                if (sBoxVM == null) {
                    sBoxVM = new BoxVM();
                }
            }
        }
        return sBoxVM;
    }

    public void initialize(Context context) {
        // The context argument is not used, and each call replaces any earlier adapter.
        mAccountSLKAdapter = new AccountSLKAdapter();
    }

}
