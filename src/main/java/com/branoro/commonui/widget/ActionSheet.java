package com.branoro.commonui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of buttons that rises from the bottom of the screen: one per "other" title, and a
 * cancel button below them. A tap on a button closes the sheet and tells the listener.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    /** Like ActionSheetListener, and also hands over the tapped button's view. */
    public interface ActionSheetItemClickListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, View v, int index);
    }

    private static final String TAG = "actionSheet";

    private Context context;
    private FragmentManager fragmentManager;
    private String cancelTitle;
    private String[] otherTitles = new String[0];
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    private ActionSheetItemClickListener itemClickListener;
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void show() {
        show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = context != null ? context : getActivity();
        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createView(ctx));
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private View createView(Context ctx) {
        LinearLayout panel = new LinearLayout(ctx);
        panel.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (8 * ctx.getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < otherTitles.length; i++) {
            final int index = i;
            TextView button = button(ctx, otherTitles[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCancel = false;
                    dismiss();
                    if (listener != null) {
                        listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onOtherButtonClick(ActionSheet.this, v, index);
                    }
                }
            });
            panel.addView(button);
        }
        if (cancelTitle != null) {
            TextView cancel = button(ctx, cancelTitle);
            ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = padding;
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCancel = true;
                    dismiss();
                }
            });
            panel.addView(cancel);
        }
        return panel;
    }

    private static TextView button(Context ctx, String title) {
        TextView button = new TextView(ctx);
        float density = ctx.getResources().getDisplayMetrics().density;
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        button.setTextColor(Color.rgb(0x2d, 0x8c, 0xf0));
        button.setBackgroundColor(Color.WHITE);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        return button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
        if (itemClickListener != null) {
            itemClickListener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private final ActionSheet sheet = new ActionSheet();

        Builder(Context context, FragmentManager fragmentManager) {
            sheet.context = context;
            sheet.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setCancelButtonTitle(int resId) {
            return setCancelButtonTitle(sheet.context.getString(resId));
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.otherTitles = titles == null ? new String[0] : titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public Builder setListener(ActionSheetItemClickListener listener) {
            sheet.itemClickListener = listener;
            return this;
        }

        public ActionSheet build() {
            return sheet;
        }
    }
}
