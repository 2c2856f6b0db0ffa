package com.branoro.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.branoro.bean.PreferencesBean;
import com.branoro.common.sdk.log.MLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The chat's input area: switches between the soft keyboard and the panels below the input
 * (stickers, photos, "+"), keeping the chat's height steady meanwhile, and remembers the
 * keyboard's height ("sys_keyboard_height") so a panel can take its place.
 */
public class ChatUtil {

    private static final String KEY_KEYBOARD_HEIGHT = "sys_keyboard_height";
    private static final int DEFAULT_KEYBOARD_HEIGHT = 400;

    /** What the chat does when the keyboard or a panel comes and goes. */
    public interface Callback {
        void showKeyboard();

        void hideKeyboard();

        void showLayout();

        void hideLayout();
    }

    /** The text of a file, or an error. */
    public interface TxtCallback {
        void onResult(String content);

        void onError();
    }

    private Activity activity;
    private EditText editText;
    private Callback callback;
    private InputMethodManager inputManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setActivity(Activity activity) {
        this.activity = activity;
        inputManager = activity == null ? null : (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Measures the keyboard's height whenever the window's visible part shrinks for it. */
    public void calcKeyboardHeight() {
        if (activity == null) {
            return;
        }
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int height = getSoftInputHeight();
            if (height > 0) {
                PreferencesBean.getInstance().getDefaultPreferences().edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
            }
        });
    }

    private int getSoftInputHeight() {
        if (activity == null) {
            return 0;
        }
        Rect rect = new Rect();
        View root = activity.getWindow().getDecorView();
        root.getWindowVisibleDisplayFrame(rect);
        int height = root.getRootView().getHeight() - rect.bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            height -= getNavigationBarHeight();
        }
        return height > 100 ? height : 0;
    }

    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return Math.max(metrics.heightPixels - usableHeight, 0);
    }

    private int getKeyboardHeight() {
        return PreferencesBean.getInstance().getDefaultPreferences().getInt(KEY_KEYBOARD_HEIGHT, DEFAULT_KEYBOARD_HEIGHT);
    }

    public boolean isSoftInputShown() {
        return getSoftInputHeight() > 0;
    }

    public void showSoftInput() {
        if (editText != null && inputManager != null) {
            editText.requestFocus();
            inputManager.showSoftInput(editText, 0);
            if (callback != null) {
                callback.showKeyboard();
            }
        }
    }

    public void hideSoftInput() {
        if (editText != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            if (callback != null) {
                callback.hideKeyboard();
            }
        }
    }

    /** Hides the keyboard of the activity (whatever has the focus). */
    public void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Keeps the chat's height while the keyboard and a panel trade places. */
    public void lockContentHeight(View content) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
        params.height = content.getHeight();
        params.weight = 0;
    }

    public void unlockContentHeightDelayed(final View content) {
        handler.postDelayed(() -> {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
            params.weight = 1;
            params.height = 0;
            content.requestLayout();
        }, 200L);
    }

    /** Shows a panel as high as the keyboard, in the keyboard's place. */
    public void showLayout(View layout) {
        if (layout == null) {
            return;
        }
        int height = getSoftInputHeight();
        if (height == 0) {
            height = getKeyboardHeight();
        }
        hideSoftInput();
        layout.getLayoutParams().height = height;
        layout.setVisibility(View.VISIBLE);
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        if (callback != null) {
            callback.showLayout();
        }
    }

    /** Hides the panel, and shows the keyboard in its place when asked. */
    public void hideLayout(View layout, boolean showSoftInput) {
        if (layout != null && layout.isShown()) {
            layout.setVisibility(View.GONE);
            if (showSoftInput) {
                showSoftInput();
            }
            if (callback != null) {
                callback.hideLayout();
            }
        }
    }

    /** Back closes a panel first; true when it did. */
    public boolean interceptBackPress(View layout) {
        if (layout != null && layout.isShown()) {
            hideLayout(layout, false);
            return true;
        }
        return false;
    }

    /** Reads a text file off the main thread (UTF-8, or GBK when asked) and hands the text over on it. */
    public static void displayText(final String path, final TxtCallback callback, final boolean gbk) {
        Observable.fromCallable(() -> {
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path),
                    Charset.forName(gbk ? "GBK" : "UTF-8")))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
            }
            return text.toString();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        callback.onResult(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                        callback.onError();
                    }
                });
    }
}
