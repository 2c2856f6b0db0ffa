package com.jallatro.base;

import com.framework.download.DownloadConfig;
import com.framework.download.DownloadManager;
import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.consts.FilePathConst;
import com.framework.lib.net.OkHttpProxy;
import com.framework.lib.net.cookie.PersistentCookieStore;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.db.DBHelper;
import com.jallatro.base.listener.ExpiredSessionListener;
import com.jallatro.base.listener.SegiListenerManager;
import com.jallatro.base.listener.SessionSharedPreferences;

import okhttp3.OkHttpClient;

/**
 * The framework's initializer for the property-management modules: the session the requests carry
 * (kept in SessionSharedPreferences), the base domain (manifest meta-data server_url), the
 * expired-session listener and whether the screens style the status bar.
 */
public class SegiInitializer extends FrameworkInitializer {

    private static boolean sStatusBarSettingEnable = true;

    public static SegiInitializer getInstance() {
        return (SegiInitializer) getInstance(SegiInitializer.class);
    }

    public void saveSession(String session) {
        SessionSharedPreferences.getInstance().saveSession(session);
    }

    @Override
    public String getSessionStr() {
        return SessionSharedPreferences.getInstance().getSession();
    }

    public static ExpiredSessionListener getExpiredSessionListener() {
        return (ExpiredSessionListener) SegiListenerManager.getOne(ExpiredSessionListener.class);
    }

    public static void statusBarSettingEnable(boolean enable) {
        sStatusBarSettingEnable = enable;
    }

    public static boolean isStatusBarSettingEnable() {
        return sStatusBarSettingEnable;
    }

    @Override
    public OkHttpClient.Builder initOkHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpProxy.addLogInterceptor(builder);
        OkHttpProxy.updateCookieManager(builder, PersistentCookieStore.getInstance());
        return builder;
    }

    @Override
    protected String getBaseDomain() {
        return FusionConfig.SERVER_URL;
    }

    @Override
    protected void terminateApp() {
        DBHelper.getInstance(getContext()).close();
    }

    @Override
    public void initDownloadConfig() {
        DownloadManager.initialize(getContext(), DownloadConfig.newBuilder()
                .setDefaultSavePath(FilePathConst.getOtherFilePath()).build());
    }
}
