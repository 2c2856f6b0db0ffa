/*
 * Implements the IPlugin binder interface so another process can use features that run here:
 * plugin and scan extras, shake detection, an image picker intent, file download and opening,
 * iFlytek speech and WeChat sharing. Shared state lives in the PluginBean and PluginUtil
 * singletons, which are obtained from the application context. initScan moves pending extras from
 * PluginUtil into PluginBean. Long-running work reports back through callback binder objects
 * supplied by the caller, and a RemoteException during such a callback is printed and swallowed so
 * the local listener keeps running. Work that needs the UI uses AppManager.getCurrentActivity().
 */
package com.branoro.web.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iflytek.IFlyTekListener;
import com.iflytek.IFlyTekUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.drarezo.matisse.Matisse;
import com.drarezo.matisse.MimeType;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.event.ArchiveEvent;
import com.branoro.commonui.util.PluginUtil;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.utils.FileUtil;
import com.branoro.web.IPlugin;
import com.branoro.web.cb.IFlyTekCallBack;
import com.branoro.web.cb.IOpenFileCallBack;
import com.branoro.web.cb.IShakeCallBack;
import com.branoro.web.cb.IWeChatCallBack;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class IPluginImpl extends IPlugin.Stub {

    @Override
    public void initScan(String scanIdentifier) throws RemoteException {
        Context context = CommonApplication.getApp();
        // Pending extras are copied from PluginUtil into PluginBean and then cleared in
        // PluginUtil, so each set reaches one scan only. A repeat call with nothing pending keeps
        // PluginBean's earlier extras.
        PluginBean.getInstance(context).setOpenIdentifier(scanIdentifier);
        if (PluginUtil.getInstance(context).getExtras() != null) {
            PluginBean.getInstance(context).setExtras(PluginUtil.getInstance(context).getExtras());
            PluginUtil.getInstance(context).setExtras(null);
        }
        if (!TextUtils.isEmpty(PluginUtil.getInstance(context).getScanExtras())) {
            PluginBean.getInstance(context).setScanExtras(PluginUtil.getInstance(context).getScanExtras());
            PluginUtil.getInstance(context).setScanExtras(null);
        }
    }

    @Override
    public String getUrlExtras(String url) throws RemoteException {
        return PluginBean.getInstance(CommonApplication.getApp()).getUrlExtras(url).toString();
    }

    @Override
    public void shakeStop() throws RemoteException {
        PluginBean.getInstance(CommonApplication.getApp()).shakeStop();
    }

    @Override
    public void shakeStart(final IShakeCallBack cb) throws RemoteException {
        // Each shake that PluginBean detects is reported as OnFinish on the remote callback. A
        // null callback still starts detection, but nothing is reported.
        PluginBean.getInstance(CommonApplication.getApp()).shakeStart(new PluginBean.ShakeCallBack() {
            @Override
            public void OnShake() {
                if (cb != null) {
                    try {
                        cb.OnFinish();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public String getOpenIdentifier() throws RemoteException {
        return PluginBean.getInstance(CommonApplication.getApp()).getOpenIdentifier();
    }

    @Override
    public String getScanExtras() throws RemoteException {
        // Falls back to PluginUtil's extras when PluginBean has no scan extras. If those are null
        // too, the resulting exception is caught and the empty or null value read from PluginBean
        // is returned.
        String extra = PluginBean.getInstance(CommonApplication.getApp()).getScanExtras();
        try {
            if (TextUtils.isEmpty(extra)) {
                extra = PluginUtil.getInstance(CommonApplication.getApp()).getExtras().toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return extra;
    }

    @Override
    public void setScanExtras(String extras) throws RemoteException {
        PluginBean.getInstance(CommonApplication.getApp()).setScanExtras(extras);
    }

    @Override
    public String getExtra() throws RemoteException {
        return "";
    }

    @Override
    public void setExtra(String args) throws RemoteException {
        PluginBean.getInstance(CommonApplication.getApp()).setExtrasStr(args);
    }

    @Override
    public Intent getMatisseIntent(int max) throws RemoteException {
        // Values outside 0..9 become 9, so 12 and -1 both allow nine images, while 0 is passed
        // through unchanged.
        if (max > 9 || max < 0) {
            max = 9;
        }
        // The picker is built on the current foreground activity, so one must exist when this is
        // called.
        return Matisse.from(AppManager.getCurrentActivity())
                .choose(MimeType.ofImageWithoutGif()) // 选择 mime 的类型
                .countable(true) // 显示选择的数量
                .maxSelectable(max) // 选择图片的最大数量
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) //竖屏
                .thumbnailScale(0.85f) // 缩略图的比例
                .getIntent();
    }

    @Override
    public void setExtraNull() throws RemoteException {
        PluginBean.getInstance(CommonApplication.getApp()).setExtras(null);
    }

    @Override
    public String getExtra1(String args, Map map) throws RemoteException {
        // args must be a JSON array string. A parse failure or any other exception is printed and
        // null is returned, so no exception crosses the binder.
        String extra = null;
        try {
            extra = PluginBean.getInstance(CommonApplication.getApp()).getExtra(CommonApplication.getApp(), new JSONArray(args), map).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return extra;
    }

    @Override
    public String getExtra2(String args) throws RemoteException {
        // Works like getExtra1 but without the map argument; errors also return null.
        String extra = null;
        try {
            extra = PluginBean.getInstance(CommonApplication.getApp()).getExtra(CommonApplication.getApp(), new JSONArray(args)).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return extra;
    }

    @Override
    public void openFile(String url, final IOpenFileCallBack icb, final String sourceFileName, final String type) throws RemoteException {
        String fileName = sourceFileName;
        // Logs the length and value of the suggested name, which later matters only for archive
        // files.
        MLog.i("downLoadFileName("+(fileName == null? 0 : fileName.length())+"):"+fileName);

        // Every call downloads the file again into the app's files directory. The boolean passed
        // to setPath marks that path as a directory, so the library picks the file name.
        // setSyncCallback(true) runs the listener on the download thread instead of the main
        // thread.
        FileDownloader.getImpl().create(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 8.0.0; zh-CN; MI 6 Build/OPR1.170623.027) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.108 UCBrowser/12.1.4.994 Mobile Safari/537.36")
                .setForceReDownload(true)
                .setPath(CommonApplication.getApp().getFilesDir().getPath(), true)
                .setSyncCallback(true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // OnFinish is sent first on success, before the file is classified, so the
                        // caller can end its waiting state whether or not callBack follows.
                        if (icb != null) {
                            try {
                                icb.OnFinish();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        String fileName = task.getFilename();
                        String ext = FileUtil.getExtFromFilename(fileName);
                        String path = task.getTargetFilePath();
                        // Archives (.rar, .zip, .7z) are posted as an ArchiveEvent in this process
                        // and the caller's callBack is not invoked. Other files go to callBack
                        // with their extension, path, name and source URL.
                        if (ext.endsWith(".rar") || ext.endsWith(".zip") || ext.endsWith(".7z")) {
                            try {
                                // The downloaded name may be percent-encoded: "a%20b.zip" becomes
                                // "a b.zip". If decoding fails, the raw name is kept.
                                fileName = URLDecoder.decode(fileName, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // A caller-supplied name that contains at least one Chinese character
                            // replaces the decoded one.
                            if(!TextUtils.isEmpty(sourceFileName)
                                    && isContainChinese(sourceFileName)){//如果传过来的文件名包含中文
                                fileName = sourceFileName;
                            }
                            EventBus.getDefault().post(new ArchiveEvent(path, fileName));
                        } else if (icb != null) {
                            try {
                                icb.callBack(ext, path, fileName, url);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // On failure the caller gets only OnFinish, with no error detail and no
                        // callBack.
                        if (icb != null) {
                            try {
                                icb.OnFinish();
                            } catch (RemoteException r) {
                                r.printStackTrace();
                            }
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }


    @Override
    public void speakAction(String type, String head, String tail, final IFlyTekCallBack icf) throws RemoteException {
        // A null, empty or unknown type does nothing. speakStart initializes iFlytek on the
        // current activity, then passes results, errors and completion to icf.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "speakStart":
                    IFlyTekUtil.getInstance().initIflyTek(AppManager.getCurrentActivity(), "YOUR_IFLYTEK_APP_ID");
                    IFlyTekUtil.getInstance().startSpeak(AppManager.getCurrentActivity(),
                            head, tail, new IFlyTekListener() {
                                @Override
                                public void getIFlyTekResult(String result) {
                                    try {
                                        icf.getResult(result);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void errorResult(String s) {
                                    try {
                                        icf.onError(s);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void complete() {
                                    try {
                                        icf.onComplete();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    break;
                case "speakStop":
                    IFlyTekUtil.getInstance().stopSpeak();
                    break;
                case "speakCancel":
                    IFlyTekUtil.getInstance().cancelSpeak();
                    break;
            }
        }
    }

    @Override
    public void weChatAction(String url, String title, String descrip, String icon, int actionType, final IWeChatCallBack iWeChatCallBack) throws RemoteException {
        UMImage image = new UMImage(AppManager.getCurrentActivity(), icon);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(descrip);
        ShareAction shareAction = new ShareAction(AppManager.getCurrentActivity());
        // actionType 0 shares to a WeChat chat; any other value, including a negative one, shares
        // to WeChat Moments.
        if (actionType == 0) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        }else {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        // onResult maps to success() and onError to onError with an empty message; a cancelled
        // share reports nothing back.
        shareAction.withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        MLog.e("share onStart..........");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        try {
                            iWeChatCallBack.success();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        try {
                            iWeChatCallBack.onError("");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

    //判断文件名是否包含中文
    public static boolean isContainChinese(String str) {
        // Matches any character from U+4E00 to U+9FA5, the main CJK ideograph block. find() stops
        // at the first match, so "文件.zip" gives true and "report.zip" gives false.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }
}
