/*
 * Static helpers that load images into views or bitmaps through Glide, most of them first calling
 * isActivityDestroyed and returning early, because Glide will not start a load for a destroyed
 * activity. The loads differ in scaling (center-crop or fit-center), in shape (circle or rounded
 * corners), in placeholder and error drawables, and in whether the shared cross-fade is applied.
 * The session variants wrap the URL in a GlideUrl that carries an accessToken header. The blocking
 * getters return a Bitmap or null, and the lifecycle helpers pause, resume or clear Glide's work.
 */
package com.framework.lib.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.net.cookie.PersistentCookieStore;

import java.util.concurrent.ExecutionException;

/**
 * @Description: 封装Glide加载图片类
 */
public class ImageLoaderUtil {
    /**
     * A shared cross-fade used only by the loads that call transition(); the circle, rounded and
     * bitmap-target loads show the image without it.
     */
    public static final DrawableTransitionOptions TRANSITION_OPTIONS = DrawableTransitionOptions.with(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build());

    /**
     * 获取带有accessToken请求头的GlideUrl
     */
    private static GlideUrl getGlideUrl(String url, String key, String session) {
        // The header value is read from FrameworkInitializer each time a URL is built. GlideUrl's
        // cache key is the URL string, so the header does not split the cache.
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder().addHeader("accessToken", FrameworkInitializer.getInternalGetInstance().getSessionStr()).build());
        return glideUrl;
    }

    /**
     * 带accessToken请求头加载图片
     */
    public static void loadWithSession(Context context, ImageView iv, String url, int defaultRes, String key, String session) {
        if (isActivityDestroyed(context)) {
            return;
        }
        // Center-crop with a placeholder and no error drawable, unlike load(), which also sets
        // one.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(defaultRes);
        Glide.with(context)
                .load(getGlideUrl(url, key, session))
                .transition(TRANSITION_OPTIONS)
                .apply(options)
                .into(iv);
    }

    /**
     * 带accessToken请求头加载图片   加载方式  fitcenter
     */
    public static void loadWithSessionAndFitCenter(Context context, ImageView iv, String url, int defaultRes, String key, String session) {
        if (isActivityDestroyed(context)) {
            return;
        }
        // Fit-center scales the whole image to fit inside the view without cropping.
        RequestOptions options = new RequestOptions().fitCenter().placeholder(defaultRes);
        Glide.with(context)
                .load(getGlideUrl(url, key, session))
                .transition(TRANSITION_OPTIONS)
                .apply(options)
                .into(iv);
    }

    /**
     * 加载session   加载方式  fitcenter
     */
    public static void loadWithSessionAndFitCenter(Context context, ImageView iv, String url, int defaultRes) {
        // Supplies "Cookie" as the key and the cookie store's joined cookie string as the session.
        loadWithSessionAndFitCenter(context, iv, url, defaultRes,
                "Cookie",
                PersistentCookieStore.getInstance().getAllCookiesStr());
    }

    /**
     * 加载圆形图片
     */
    public static void loadCircleImgWithSession(Context context, ImageView iv, String url, int defaultRes, String key, String session) {
        if (isActivityDestroyed(context)) {
            return;
        }
        // Circle crop with no transition; the placeholder shows until the cropped image is ready.
        Glide.with(context)
                .load(getGlideUrl(url, key, session))
                .apply(RequestOptions.circleCropTransform().placeholder(defaultRes))
                .into(iv);
    }

    /**
     * 加载圆角图片
     */
    public static void loadRoundImgWithSession(Context context, ImageView iv, String url, int defaultRes, int roundingPx, String key, String session) {
        if (isActivityDestroyed(context)) {
            return;
        }
        // roundingPx is a radius in pixels, not dp, so 4 gives a 4-pixel radius at any screen
        // density.
        RoundedCorners roundedCorners = new RoundedCorners(roundingPx);
        RequestOptions options = new RequestOptions().transform(roundedCorners).centerCrop().placeholder(defaultRes);
        Glide.with(context)
                .load(getGlideUrl(url, key, session))
                .apply(options)
                .into(iv);
    }

    /**
     * 加载圆角图片
     */
    public static void loadRoundImgWithSession(Context context, ImageView iv, String url, int defaultRes, String key, String session) {
        // Uses a fixed 4-pixel radius.
        loadRoundImgWithSession(context, iv, url, defaultRes, 4, key, session);
    }

    /**
     * 加载 默认的round Img
     */
    public static void loadRoundImgWithSession(Context context, ImageView iv, String url, int defaultRes) {
        loadRoundImgWithSession(context, iv, url, defaultRes, 4, "Cookie", PersistentCookieStore.getInstance().getAllCookiesStr());
    }

    /**
     * 加载默认大小的图片
     */
    public static void load(Context context, ImageView iv, Object url, int defaultRes, int errorRes) {
        if (isActivityDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions().centerCrop().placeholder(defaultRes).error(errorRes);
        Glide.with(context)
                .load(url)
                .transition(TRANSITION_OPTIONS)
                .apply(options)
                .into(iv);
    }

    public static void load(Context context, ImageView iv, Object url, int defaultRes) {
        // defaultRes doubles as the error drawable, so a failed load leaves the placeholder image
        // in place.
        load(context, iv, url, defaultRes, defaultRes);
    }

    public static void loadWithFitCenter(Context context, ImageView iv, Object url, int defaultRes, int errorRes) {
        if (isActivityDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions().fitCenter().placeholder(defaultRes).error(errorRes);
        Glide.with(context)
                .load(url)
                .transition(TRANSITION_OPTIONS)
                .apply(options)
                .into(iv);
    }

    public static void loadWithFitCenter(Context context, ImageView iv, Object url, int defaultRes) {
        loadWithFitCenter(context, iv, url, defaultRes, defaultRes);
    }


    /**
     * asBitmap() makes the request produce a Bitmap, which the Bitmap-typed target requires.
     */
    public static void load(Context context, BitmapImageViewTarget target, String url, int defaultRes, int errorRes) {
        if (isActivityDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions().centerCrop().placeholder(defaultRes).error(errorRes);
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(target);
    }

    public static void load(Context context, BitmapImageViewTarget target, String url, int defaultRes) {
        if (isActivityDestroyed(context)) {
            return;
        }
        // Unlike the five-argument overload, this one sets no error drawable.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(defaultRes);
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(target);
    }

    /**
     * 加载圆形图片
     */
    public static void loadCircle(Context context, ImageView iv, String url, int defaultRes) {
        if (isActivityDestroyed(context)) {
            return;
        }
        RequestOptions options = RequestOptions.circleCropTransform().placeholder(defaultRes);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(iv);
    }

    /**
     * 加载圆角图片
     * roundingPx  默认是4
     */
    public static void loadRound(Context context, ImageView iv, String url, int defaultRes, int roundingPx) {
        if (isActivityDestroyed(context)) {
            return;
        }
        RoundedCorners roundedCorners = new RoundedCorners(roundingPx);
        RequestOptions options = new RequestOptions()
                .transform(roundedCorners)
                .centerCrop()
                .placeholder(defaultRes);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(iv);
    }

    public static void loadRound(Context context, ImageView iv, String url, int defaultRes) {
        loadRound(context, iv, url, defaultRes, 4);
    }

    /**
     * 根据指定宽高获取bitmap
     */
    public static Bitmap getBitmap(Context context, String url, int width, int height) {
        Bitmap bitmap = null;
        if (isActivityDestroyed(context)) {
            return bitmap;
        }
        try {
            // get() blocks the calling thread until the load ends. An interrupt or a failed load
            // (ExecutionException) is logged and null is returned.
            bitmap = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .submit(width, height)
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 获取原始bitmap
     */
    public static Bitmap getOriginalBitmap(Context context, String url) {
        // Integer.MIN_VALUE 表示原始尺寸
        return getBitmap(context, url, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * 获取bitmap（会阻塞当前线程直到加载完成）
     */
    public static Bitmap getBitmapInMain(Context context, String url) {
        // Has no destroyed-context check. submit() without a size requests the original image
        // size, and any exception from get(), including a failed load, yields null.
        FutureTarget<Bitmap> target = Glide.with(context).asBitmap().load(url).submit();
        Bitmap bitmap = null;
        try {
            bitmap = target.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 异步获取bitmap,结果回调到target
     */
    public static void getBitmapInBackground(Context context, String url, SimpleTarget target) {
        // Asynchronous: it returns at once and delivers the Bitmap to target's callbacks; there is
        // no destroyed-context check.
        Glide.with(context).asBitmap().load(url).into(target);
    }


    /**
     * 加载图片,加载完成后回调
     */
    public static void loadFinishImgCallBack(final Context context, final ImageView iv, String url, int defaultRes, final ImageLoaderFinishListener listener) {
        if (isActivityDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions().centerCrop().placeholder(defaultRes);
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(new BitmapImageViewTarget(iv){
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        // listener is optional. On a failed load onResourceReady is not called, so
                        // onFinish does not fire.
                        if (listener != null) {
                            listener.onFinish();
                        }
                        // The listener runs after the bitmap is set on iv. The request is not
                        // cleared here: that would release the bitmap and put the placeholder back.
                    }
                });
    }


    //生命周期
    public static void stopLoadByContext(Context context) {
        if (isActivityDestroyed(context)) {
            return;
        }
        // Pauses the requests of the RequestManager tied to this context; resumeLoadByContext
        // undoes this.
        Glide.with(context).pauseRequests();
    }

    public static void resumeLoadByContext(Context context) {
        if (isActivityDestroyed(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }

    public static void clearMemoryByContext(Context context) {
        if (isActivityDestroyed(context)) {
            return;
        }
        // Clears Glide's app-wide memory cache and bitmap pool, not only this context's; Glide
        // requires this call on the main thread.
        Glide.get(context).clearMemory();
    }


    /**
     * Activity是否已销毁,context为空时也视为已销毁
     *
     */
    public static boolean isActivityDestroyed(Context context) {
        // A null context counts as destroyed, so every guarded helper skips it.
        if (context == null) {
            return true;
        }
        // isDestroyed exists only from API 17, so below that an activity is never reported as
        // destroyed; contexts that are not activities, such as the Application, return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof FragmentActivity && ((FragmentActivity) context).isDestroyed()) {
                return true;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return true;
            }
        }


        return false;
    }
}
