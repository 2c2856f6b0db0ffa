package com.branoro.commonui.actionbar;

import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.R;
import com.branoro.commonui.activity.BaseActivity;

/**
 * The app's title bar: a layout shown as the support action bar's custom view. The layout may hold
 * these ids: actionbar_back (goes back, or calls the listener's leftClick), actionbar_back_iv (its
 * icon), actionbar_title, actionbar_title2 (a second line under the title, hidden until shown),
 * actionbar_right_text (calls BaseActivity.onRightTextClick),
 * actionbar_menu (where the activity's options menu items are shown, each as a view with the
 * item's id) and actionbar_bottom_line.
 */
public class CustomActionBar {

    /** Told when the back part of the bar is tapped, instead of going back. */
    public interface ActionBarClickListener {
        void leftClick();
    }

    private final AppCompatActivity activity;
    private final int layoutRes;
    private View actionBarView;
    private TextView titleView;
    private TextView titleView2;
    private ActionBarClickListener listener;
    private boolean needMeasureTitleWidth;

    public CustomActionBar(AppCompatActivity activity, @LayoutRes int layoutRes) {
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    public void setNeedMeasureTitleWidth(boolean need) {
        this.needMeasureTitleWidth = need;
    }

    /** Puts the layout into the activity's action bar (there must be one). */
    public void onCreate() {
        ActionBar bar = activity.getSupportActionBar();
        actionBarView = LayoutInflater.from(activity).inflate(layoutRes, null);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.setElevation(0);
        titleView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        titleView2 = (TextView) actionBarView.findViewById(R.id.actionbar_title2);
        if (titleView != null) {
            titleView.setText(activity.getTitle());
            if (needMeasureTitleWidth) {
                titleView.setSingleLine(true);
            }
        }
        View back = actionBarView.findViewById(R.id.actionbar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.leftClick();
                    } else {
                        activity.onBackPressed();
                    }
                }
            });
        }
        View right = actionBarView.findViewById(R.id.actionbar_right_text);
        if (right != null) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).onRightTextClick();
                    }
                }
            });
        }
        showBottomLine(false);
    }

    public View getActionBarView() {
        return actionBarView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitle(int resId) {
        setTitle(activity.getString(resId));
    }

    /** The second title line, where the layout has one. */
    public void setTitle2(CharSequence title) {
        if (titleView2 != null) {
            titleView2.setText(title);
        }
    }

    public void setTitleView2Visible(boolean visible) {
        if (titleView2 != null) {
            titleView2.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showBottomLine(boolean show) {
        View line = actionBarView == null ? null : actionBarView.findViewById(R.id.actionbar_bottom_line);
        if (line != null) {
            line.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionBarListener(ActionBarClickListener listener) {
        this.listener = listener;
    }

    public void setBackImageButton(int drawableRes) {
        View icon = actionBarView.findViewById(R.id.actionbar_back_iv);
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageResource(drawableRes);
        }
    }

    public void setRightText(CharSequence text) {
        View right = actionBarView.findViewById(R.id.actionbar_right_text);
        if (right instanceof TextView) {
            ((TextView) right).setText(text);
        }
    }

    public void setRightTextVisible(boolean visible) {
        View right = actionBarView.findViewById(R.id.actionbar_right_text);
        if (right != null) {
            right.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Builds the options menu again, so its items are shown anew. */
    public void invalidateOptionsMenu() {
        activity.supportInvalidateOptionsMenu();
    }

    public void onCreateOptionsMenu(Menu menu) {
        showMenu(menu);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        showMenu(menu);
    }

    /**
     * Shows the visible items of the menu in the bar's menu area: an icon when the item has one,
     * else its title. A tap goes to the activity's onOptionsItemSelected.
     */
    private void showMenu(Menu menu) {
        ViewGroup container = actionBarView == null ? null : (ViewGroup) actionBarView.findViewById(R.id.actionbar_menu);
        if (container == null) {
            return;
        }
        container.removeAllViews();
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            View view;
            if (item.getIcon() != null) {
                ImageView image = new ImageView(activity);
                image.setImageDrawable(item.getIcon());
                view = image;
            } else {
                TextView text = new TextView(activity);
                text.setText(item.getTitle());
                text.setGravity(android.view.Gravity.CENTER);
                view = text;
            }
            view.setId(item.getItemId());
            view.setEnabled(item.isEnabled());
            view.setPadding(padding, 0, padding, 0);
            view.setContentDescription(item.getTitle());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onOptionsItemSelected(item);
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
