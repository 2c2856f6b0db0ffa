package com.framework.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;

import com.framework.lib.util.DoubleClickUtils;
import com.framework.lib.util.KeyboardUtils;
import com.framework.lib.util.T;

/**
 * Template for dialogs: onCreate runs initSettings, the layout, initViews, initEvents and
 * initDatas once, in that order.
 */
public abstract class BaseFrameworkDialog extends Dialog {

    /**
     * Creates a dialog window that uses the default dialog theme.
     *
     * @param context the context in which the dialog should run
     */
    public BaseFrameworkDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * Creates a dialog window that uses a custom dialog style.
     *
     * @param context    the context in which the dialog should run
     * @param themeResId a style resource describing the theme to use for the
     *                   window, or {@code 0} to use the default dialog theme
     */
    public BaseFrameworkDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Creates a dialog window that uses the default dialog theme and no cancel listener.
     *
     * @param context    the context in which the dialog should run
     * @param cancelable whether the dialog can be cancelled
     */
    protected BaseFrameworkDialog(@NonNull Context context, boolean cancelable) {
        // The cast fixes which constructor the null cancel listener binds to.
        super(context, cancelable, (DialogInterface.OnCancelListener) null /* cancelListener*/);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so window features requested in initSettings still take
        // effect.
        initSettings();
        // A non-positive id skips setContentView, leaving the subclass to set content in
        // initViews. bindLayoutId is called twice and must return the same value both times.
        if (bindLayoutId() > 0)
            setContentView(bindLayoutId());
        initViews(savedInstanceState);
        initEvents();
        initDatas();
    }

    protected void initSettings() {
    }

    //绑定布局文件
    protected abstract int bindLayoutId();

    //初始化view
    protected abstract void initViews(Bundle savedInstanceState);

    //初始化事件
    protected abstract void initEvents();

    //初始化数据
    protected abstract void initDatas();

    /**
     * 验证是否重复点击
     */
    public boolean isDoubleRequest() {
        return DoubleClickUtils.isMuitClick();
    }

    protected final Drawable findDrawable(int id) {
        // Non-positive ids mean "no resource" and give null without a lookup.
        return id <= 0 ? null : ContextCompat.getDrawable(getContext(), id);
    }

    protected final Drawable findDrawableWithSet(int id) {
        Drawable drawable = id <= 0 ? null : ContextCompat.getDrawable(getContext(), id);
        // A freshly fetched drawable has empty bounds. For example, a drawable with a 24x24
        // minimum size gets bounds 0,0,24,24.
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    protected final Drawable findDrawableWithSet(int id, int width, int height) {
        Drawable drawable = id <= 0 ? null : ContextCompat.getDrawable(getContext(), id);
        if (drawable != null)
            drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    protected final int findColor(int id) {
        return id <= 0 ? 0 : ContextCompat.getColor(getContext(), id);
    }

    protected final String findString(int textRes) {
        return textRes <= 0 ? null : getContext().getResources().getString(textRes);
    }

    protected final int findDimension(int dimenRes) {
        return dimenRes <= 0 ? 0 : getContext().getResources().getDimensionPixelSize(dimenRes);
    }

    protected void show(CharSequence desc) {
        T.show(getContext(), desc);
    }

    protected void show(int id) {
        show(findString(id));
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden through the decor view before the window is dismissed.
        KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        super.dismiss();
    }
}
