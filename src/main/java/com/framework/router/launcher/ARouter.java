package com.framework.router.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.router.core.RouteIndex;
import com.framework.router.facade.Postcard;
import com.framework.router.facade.template.IProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Navigation by route path: build(path) gives a Postcard, whose navigation opens the activity,
 * or returns the fragment (with the extras as arguments) or the service registered with @Route
 * under that path.
 */
public final class ARouter {

    private static final String TAG = "ARouter";
    private static final ARouter INSTANCE = new ARouter();

    private Map<String, Class<?>> mRoutes;
    private final Map<Class<?>, IProvider> mProviders = new HashMap<>();

    private ARouter() {
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("route path is empty");
        }
        return new Postcard(path);
    }

    private synchronized Class<?> find(String path, Context context) {
        if (mRoutes == null) {
            mRoutes = RouteIndex.load(context);
        }
        return mRoutes.get(path);
    }

    /**
     * Called by Postcard; requestCode below 0 means no result wanted.
     */
    public Object navigation(Context context, Postcard postcard, int requestCode) {
        Context appContext = FrameworkInitializer.getContext();
        Context ctx = context != null ? context : appContext;
        Class<?> target = find(postcard.getPath(), ctx != null ? ctx.getApplicationContext() : null);
        if (target == null) {
            Log.w(TAG, "no route for " + postcard.getPath());
            return null;
        }
        try {
            if (Activity.class.isAssignableFrom(target)) {
                Intent intent = new Intent(ctx, target);
                intent.putExtras(postcard.getExtras());
                if (postcard.getFlags() != 0) {
                    intent.setFlags(postcard.getFlags());
                }
                if (!(ctx instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (requestCode >= 0 && ctx instanceof Activity) {
                    ((Activity) ctx).startActivityForResult(intent, requestCode);
                } else {
                    ctx.startActivity(intent);
                }
                return null;
            }
            if (IProvider.class.isAssignableFrom(target)) {
                synchronized (mProviders) {
                    IProvider provider = mProviders.get(target);
                    if (provider == null) {
                        provider = (IProvider) target.newInstance();
                        provider.init(appContext != null ? appContext : ctx);
                        mProviders.put(target, provider);
                    }
                    return provider;
                }
            }
            Object instance = target.newInstance();
            if (instance instanceof android.support.v4.app.Fragment) {
                ((android.support.v4.app.Fragment) instance).setArguments(postcard.getExtras());
            } else if (instance instanceof android.app.Fragment) {
                ((android.app.Fragment) instance).setArguments(postcard.getExtras());
            }
            return instance;
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "cannot create " + target.getName(), e);
            return null;
        }
    }
}
