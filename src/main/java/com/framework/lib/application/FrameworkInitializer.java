/*
 * Holds a process-wide initializer instance, the Application context and a debug flag, and runs
 * framework startup. A subclass instance registers itself when it is constructed. init then stores
 * the Application and calls startApplication, which sets up popups, download config, the request
 * base domain, the crash handler and an RxJava error handler. The static getters need init to have
 * run first, as do classes like FilePathConst that read them while loading.
 */
package com.framework.lib.application;

import android.app.Application;
import android.content.Context;

import com.framework.lib.consts.FilePathConst;
import com.framework.lib.log.BaseCrashHandler;
import com.framework.lib.log.Logger;
import com.framework.lib.net.RequestSetting;
import com.framework.lib.popup.base.BasePopupInit;
import com.framework.lib.util.FileUtils;
import okhttp3.OkHttpClient;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;

public abstract class FrameworkInitializer {
    private static Application mContext;
    private static volatile FrameworkInitializer mInitializer;
    private static boolean IS_DEBUG = false;

    public FrameworkInitializer() {
        // Every construction overwrites the shared instance, so the most recently built subclass
        // is the one both getters return.
        mInitializer = this;
    }

    /*获取内部单例*/
    public static FrameworkInitializer getInternalGetInstance() {
        return mInitializer;
    }

    /*获取单例*/
    public static FrameworkInitializer getInstance(Class<? extends FrameworkInitializer> clazzs) {
        // Only the first call made while no instance exists creates one by reflection. Later calls
        // return the stored instance and ignore clazzs.
        if (mInitializer == null) {
            synchronized (FrameworkInitializer.class) {
                if (mInitializer == null) {
                    try {
                        // newInstance runs the constructor, which stores itself in mInitializer.
                        // On failure the cause is rethrown unchecked.
                        return clazzs.newInstance();
                    } catch (InstantiationException e) {
                        throw new IllegalStateException(e);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }

        }

        return mInitializer;
    }

    /**
     * 必须启用
     *
     * @param application
     */
    public void init(Application application) {
        // The context must be stored before startApplication, because BasePopupInit and
        // BaseCrashHandler are given it there.
        FrameworkInitializer.mContext = application;
        startApplication();
    }

    /**
     * 默认的初始化 子类可调用super 增加其他的初始化
     */
    protected void startApplication() {
        BasePopupInit.init(FrameworkInitializer.getContext());
        initDownloadConfig();

        RequestSetting.setBaseDomain(getBaseDomain());

        BaseCrashHandler.getInstance(mContext);
        // Errors that reach RxJava's global handler are passed to the crash handler's
        // uncaughtException, tagged with the current thread.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                BaseCrashHandler.getInstance(mContext).uncaughtException(Thread.currentThread(), throwable);
            }
        });

    }


    /*创建文件夹*/
    public static void createDir() {
        // The first access here loads FilePathConst, whose static block calls this class's path
        // getters and the context, so init must already have run.
        FileUtils.createOrExistsDir(FilePathConst.getRootPath());
        FileUtils.createOrExistsDir(FilePathConst.getApkPath());
        FileUtils.createOrExistsDir(FilePathConst.getLogPath());
        FileUtils.createOrExistsDir(FilePathConst.getLoadImageCachePath());
        FileUtils.createOrExistsDir(FilePathConst.getAudioPath());
        FileUtils.createOrExistsDir(FilePathConst.getCompressImageCachePath());
        FileUtils.createOrExistsDir(FilePathConst.getOtherFilePath());
    }

    public static void createDirAndNoMediaFile() {
        createDir();
        FileUtils.createOrExistsFile(FilePathConst.getRootPath() + File.separator + FilePathConst.NOMEDIA);
    }

    public static Context getContext() {
        return mContext;
    }

    public static boolean isDebug() {
        return IS_DEBUG;
    }

    public static void openDebug() {
        IS_DEBUG = true;
        // Enabling debug also turns on logging and console output. Nothing shown ever sets the
        // flag back to false.
        Logger.getConfig().setLogSwitch(IS_DEBUG).setConsoleSwitch(IS_DEBUG);
    }

    /**
     * 根目录
     *
     * @return
     */
    public String getFileRootPath() {
        return mContext.getFilesDir().getPath();
    }

    /**
     * 缓存目录
     *
     * @return
     */
    public String getCacheRootPath() {
        return mContext.getCacheDir().getPath();
    }

    /*log 根目录*/
    public String getLogRootPath() {
        // By default the log root is the same internal files directory that getFileRootPath
        // returns.
        return mContext.getFilesDir().getPath();
    }

    //网络请求的子类需要重写的方法
    public abstract OkHttpClient.Builder initOkHttpClientBuilder();
    //获取网络链接Session字符串
    public abstract String getSessionStr();

    protected abstract String getBaseDomain();
    protected abstract void terminateApp();

    public abstract void initDownloadConfig();
    
}
