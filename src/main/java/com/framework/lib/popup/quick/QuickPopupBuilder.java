package com.framework.lib.popup.quick;

import android.content.Context;

import com.framework.lib.popup.base.BaseFrameworkPopupWindowV2;

/**
 * Shows a layout as a popup without a subclass: with(context).config(..).layout(..).show();
 * a click anywhere closes it.
 */
public class QuickPopupBuilder {

    private final Context mContext;
    private QuickPopupConfig mConfig = new QuickPopupConfig();
    private int mLayoutId;

    private QuickPopupBuilder(Context context) {
        mContext = context;
    }

    public static QuickPopupBuilder with(Context context) {
        return new QuickPopupBuilder(context);
    }

    public QuickPopupBuilder config(QuickPopupConfig config) {
        if (config != null) {
            mConfig = config;
        }
        return this;
    }

    public QuickPopupBuilder layout(int layoutId) {
        mLayoutId = layoutId;
        return this;
    }

    public BaseFrameworkPopupWindowV2 show() {
        QuickPopup popup = new QuickPopup(mContext, mLayoutId);
        popup.gravity(mConfig.gravity).backgroundColor(mConfig.backgroundColor);
        popup.showWindow();
        return popup;
    }

    private static class QuickPopup extends BaseFrameworkPopupWindowV2 {
        private static int sPendingLayout;

        QuickPopup(Context context, int layoutId) {
            super(pending(context, layoutId));
            init();
        }

        private static Context pending(Context context, int layoutId) {
            sPendingLayout = layoutId;
            return context;
        }

        @Override
        protected int bindLayoutId() {
            return sPendingLayout;
        }

        @Override
        protected void initViews() {
            if (getContentView() != null) {
                getContentView().setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        dismiss();
                    }
                });
            }
        }

        @Override
        protected void initEvents() {
        }

        @Override
        protected void initDatas() {
        }

        @Override
        protected void createLoadingDialog(boolean cancelable, CharSequence message) {
        }

        @Override
        protected void setLoadingDialogCanelable(boolean canelable) {
        }

        @Override
        protected void setLoadingDialogMessage(CharSequence message) {
        }
    }
}
