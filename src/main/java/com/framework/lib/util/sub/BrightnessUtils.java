/*
 * Reads and writes the system screen brightness and its automatic mode through Settings.System,
 * using the context from FrameworkInitializer, and sets brightness for one window through its
 * layout params. On API 23 and later, both system setters first check whether the app may write
 * system settings. If it may not, they open the system screen where the user grants that and
 * return false, so the caller must try again after it is granted. A window stores brightness as a
 * 0 to 1 float, which the window methods map to and from the 0 to 255 scale of the system value.
 */
package com.framework.lib.util.sub;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import com.framework.lib.application.FrameworkInitializer;

/**
 * <pre>
 *     desc   : 亮度相关工具类
 * </pre>
 */
public final class BrightnessUtils {

    private BrightnessUtils() {
        // Throwing here keeps the class static-only, even when the constructor is reached through
        // reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 判断是否开启了自动亮度调节
     */
    public static boolean isAutoBrightnessEnabled() {
        try {
            int autoBrightnessMode = Settings.System.getInt(FrameworkInitializer.getContext()
                    .getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            return autoBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A device with no stored mode value is reported as manual.
            return false;
        }
    }

    /**
     * 开启或关闭自动亮度调节
     * <p>需添加权限 {@code <uses-permission android:name="android.permission.WRITE_SETTINGS"/>}</p>
     *
     * @param enabled 是否开启自动亮度调节
     */
    public static boolean setAutoBrightnessEnabled(final boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(
                FrameworkInitializer.getContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + FrameworkInitializer.getContext().getPackageName()));
            // The new-task flag is needed because this context may not be an activity, and
            // starting an activity from a non-activity context fails without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FrameworkInitializer.getContext().startActivity(intent);
            return false;
        }
        return Settings.System.putInt(FrameworkInitializer.getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                enabled ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                        : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * 获取屏幕亮度
     *
     * @return 屏幕亮度 0-255
     */
    public static int getBrightness() {
        try {
            return Settings.System.getInt(FrameworkInitializer.getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // Returning 0 when the setting is missing looks the same as a stored brightness of 0.
            return 0;
        }
    }

    /**
     * 设置屏幕亮度
     * <p>需添加权限 {@code <uses-permission android:name="android.permission.WRITE_SETTINGS"/>}</p>
     *
     * @param value 亮度
     */
    public static boolean setBrightness(@IntRange(from = 0, to = 255) final int value) {
        boolean isSuccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(
                FrameworkInitializer.getContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + FrameworkInitializer.getContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FrameworkInitializer.getContext().startActivity(intent);
        } else {
            ContentResolver resolver = FrameworkInitializer.getContext().getContentResolver();
            isSuccess = Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
            // Notifying the brightness URI lets observers of that setting see the new value.
            resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        }
        return isSuccess;
    }

    /**
     * 设置窗口亮度
     *
     * @param window       窗口
     * @param brightness 亮度
     */
    public static void setWindowBrightness(@NonNull final Window window, @IntRange(from = 0, to = 255) final int brightness) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, 128 becomes about 0.502; this affects only this window and leaves the
        // system setting unchanged.
        lp.screenBrightness = brightness / 255f;
        window.setAttributes(lp);
    }

    /**
     * 获取窗口亮度
     *
     * @param window 窗口
     * @return 亮度
     */
    public static int getWindowBrightness(final Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        float brightness = lp.screenBrightness;
        // A negative value means the window follows the system, so the system setting is read
        // instead; otherwise 0.5 gives 127, because the cast truncates.
        return brightness < 0 ? getBrightness() : (int) (brightness * 255);
    }
}
