package com.branoro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of buttons that rises from the bottom of the screen: an optional title, one button per
 * item, and a cancel button. A tap closes the sheet and tells the listener which item it was.
 */
public class ActionSheet extends DialogFragment {

    private static final String TAG = "mcActionSheet";

    /** An item of the sheet: its text (or the text's resource) and an optional icon. */
    public static class ActionItem {
        public String title;
        public int resTitleId;
        public int drawableId;

        public ActionItem(String title, int resTitleId, int drawableId) {
            this.title = title;
            this.resTitleId = resTitleId;
            this.drawableId = drawableId;
        }
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index, ActionItem actionItem);
    }

    private Context context;
    private FragmentManager fragmentManager;
    private String title;
    private String cancelTitle;
    private final List<ActionItem> items = new ArrayList<>();
    private int otherButtonTextColor = Color.BLACK;
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public Context getContext() {
        return context != null ? context : super.getContext();
    }

    public void show() {
        show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = getContext();
        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        if (title != null) {
            TextView titleView = button(ctx, title, Color.GRAY);
            titleView.setClickable(false);
            root.addView(titleView);
        }
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            final ActionItem item = items.get(i);
            TextView button = button(ctx, item.title != null ? item.title : ctx.getString(item.resTitleId), otherButtonTextColor);
            if (item.drawableId != 0) {
                button.setCompoundDrawablesWithIntrinsicBounds(item.drawableId, 0, 0, 0);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCancel = false;
                    dismiss();
                    if (listener != null) {
                        listener.onOtherButtonClick(ActionSheet.this, index, item);
                    }
                }
            });
            root.addView(button);
        }
        if (cancelTitle != null) {
            TextView cancel = button(ctx, cancelTitle, Color.BLACK);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(ctx, 8);
            cancel.setLayoutParams(params);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCancel = true;
                    dismiss();
                }
            });
            root.addView(cancel);
        }
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private static TextView button(Context ctx, String text, int color) {
        TextView view = new TextView(ctx);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        int padding = dp(ctx, 14);
        view.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 1;
        view.setLayoutParams(params);
        return view;
    }

    private static int dp(Context ctx, int dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private final ActionSheet sheet = new ActionSheet();

        Builder(Context context, FragmentManager fragmentManager) {
            sheet.context = context;
            sheet.fragmentManager = fragmentManager;
        }

        public Builder setTitle(String title) {
            sheet.title = title;
            return this;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setCancelButtonTitle(int resId) {
            return setCancelButtonTitle(sheet.context.getString(resId));
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.items.clear();
            for (String title : titles) {
                sheet.items.add(new ActionItem(title, 0, 0));
            }
            return this;
        }

        public Builder setOtherButtonTitlesRes(List<Integer> titleIds) {
            sheet.items.clear();
            for (Integer id : titleIds) {
                sheet.items.add(new ActionItem(null, id, 0));
            }
            return this;
        }

        /** Icons of the items set before, in their order. */
        public Builder setOtherButtonDrawables(List<Integer> drawableIds) {
            for (int i = 0; i < sheet.items.size() && i < drawableIds.size(); i++) {
                sheet.items.get(i).drawableId = drawableIds.get(i);
            }
            return this;
        }

        public Builder setOtherButtonTextColor(int color) {
            sheet.otherButtonTextColor = color;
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

        public ActionSheet build() {
            return sheet;
        }

        public ActionSheet show() {
            sheet.show();
            return sheet;
        }
    }
}
