/*
 * Keeps at most one floating button and one toast view on screen as overlay windows. All state
 * lives in static fields, so it is shared by the whole process. createFloatButton lazily builds
 * the button and its layout params and adds the button to the window. removeFloatButton removes
 * both views and clears their fields so they can be built again. showMyToast adds the toast if it
 * is absent and posts its removal two seconds later on a shared Handler. getWindowManager caches
 * the WindowManager from the first context it receives.
 */
package com.selbemex.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.selbemex.R;
import com.selbemex.widget.FloatButtonView;
import com.selbemex.widget.ToastView;

public class VCWindowManager {

    /**
     * Filled from the first context passed in; contexts passed in later calls are ignored.
     */
    private static WindowManager mWindowManager;

    private static FloatButtonView floatButton;

    private static ToastView toastView;

    // main handler
    private static Handler handler = new Handler();

    // WindowManager params
    private static LayoutParams floatButtonParams;
    /**
     * Both params objects outlive their views, so a view that is created again reuses the earlier
     * object and the position and settings it holds.
     */
    private static LayoutParams toastParams;

    // 显示FloatButton
    public static void createFloatButton(Context context, Class<?> obj) {
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // While a button exists this call does nothing, including neither moving nor resizing it.
        if (floatButton == null) {
            // new FloatButton
            floatButton = new FloatButtonView(context, obj);
            // The params are created only once. After removeFloatButton, a new button gets the
            // same object, with whatever x and y it currently holds.
            if (floatButtonParams == null) {
                floatButtonParams = new LayoutParams();
                // TYPE_APPLICATION_OVERLAY (TYPE_PHONE before Android 8) is a system overlay window
                // and needs the overlay (SYSTEM_ALERT_WINDOW) permission.
                floatButtonParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? LayoutParams.TYPE_APPLICATION_OVERLAY
                        : LayoutParams.TYPE_PHONE;
                floatButtonParams.format = PixelFormat.RGBA_8888;
                floatButtonParams.flags =
                        LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                // 指定悬浮按钮的Gravity方向，以左上角为参照
                floatButtonParams.gravity = Gravity.LEFT | Gravity.TOP;
                // 设置Window 显示的动画
                floatButtonParams.windowAnimations = R.style.anim_toast;
                floatButtonParams.x = screenWidth;
                // Example: a 1080x1920 portrait screen gives x=1080, y=1620. A 1920x1080 landscape
                // screen gives x=1920, y=1620. In both cases y is the larger dimension minus 300.
                floatButtonParams.y = screenWidth > screenHeight ? screenWidth - 300 : screenHeight - 300;
            }

            // 设置悬浮按钮的长宽
            floatButtonParams.width = FloatButtonView.viewWidth;
            // The size is reassigned on every creation from FloatButtonView's static fields, even
            // when the params are reused.
            floatButtonParams.height = FloatButtonView.viewHeight;

            // 设置悬浮按钮的参数
            floatButton.setParams(floatButtonParams);
            // 显示 FloatButton
            windowManager.addView(floatButton, floatButtonParams);
        }
    }

    // 获取FloatButton
    public static FloatButtonView getFloatButton() {
        return floatButton;
    }

    // 显示Toast
    private static void showMyToast(Context context) {
        WindowManager windowManager = getWindowManager(context);
        // If a toast is already showing it is not added again, but another removal is still
        // posted. The first removal to run takes the toast down. Example: calls at 0s and 1s
        // remove it at 2s, and the runnable at 3s finds null and does nothing.
        if (toastView == null) {
            toastView = new ToastView(context);
            if (toastParams == null) {
                toastParams = new LayoutParams();
                toastParams.type = LayoutParams.TYPE_PHONE;
                toastParams.format = PixelFormat.RGBA_8888;
                toastParams.flags =
                        LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                // 居中显示
                toastParams.gravity = Gravity.CENTER;

                // 设置Window 显示的动画
                toastParams.windowAnimations = R.style.anim_toast;
                // 设置Toast的长宽
                toastParams.width = ToastView.viewWidth;
                toastParams.height = ToastView.viewHeight;
            }
            // 设置Toast的参数
            toastView.setLayoutParams(toastParams);
            // 显示 toast
            windowManager.addView(toastView, toastParams);
        }

        // 2s后remove Toast
        handler.postDelayed(
                () -> {
                    if (toastView != null) {
                        // The null check covers a toast already removed by removeFloatButton or by
                        // an earlier posted runnable. Without it, removeView would be called on a
                        // view no longer attached.
                        windowManager.removeView(toastView);
                        toastView = null;
                    }
                },
                2000);
    }

    // remove FloatButton
    public static void removeFloatButton(Context context) {
        if (floatButton != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(floatButton);
            // release is called only after the view has left the window, and the field is cleared
            // so the next createFloatButton builds a fresh button.
            floatButton.release();
            floatButton = null;
        }
        if (toastView != null) {
            WindowManager windowManager = getWindowManager(context);
            // Clearing toastView here makes any pending delayed removal a no-op.
            windowManager.removeView(toastView);
            toastView = null;
        }
    }

    // 获取悬浮框窗口管理器，api除了添加、删除等方法，只有updateViewLayout方法
    private static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }
}
