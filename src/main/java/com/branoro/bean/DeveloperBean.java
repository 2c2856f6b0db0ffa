/*
 * Builds the developer-mode menu and decides who may see it. create returns a confirmation dialog.
 * Confirming calls createDialog, which asks getActions for a fresh list of DeveloperModeAction
 * entries, shows their labels and runs the Runnable of the entry that matches the tapped label.
 * The actions act on shared state: Glide caches, the IM client's debug and command codes, the IM
 * SQLite database (marking messages, uploading it, or replacing it with a server copy), the stored
 * wallet host and the static CRAZY_IMG_MODE flag. isDeveloper checks the last signed-in uid
 * against a fixed list.
 */
package com.branoro.bean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Optional;

import com.DropBreadcrumb;
import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.branoro.Wrap;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.IOUtils;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.model.DeveloperModeAction;
import com.branoro.wrap.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.wcdb.database.SQLiteDatabase;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 允许进入app开发者模式的用户
 * <p>
 */
public class DeveloperBean {
    /**
     * Fixed allowlist, filled once by the static block below. isDeveloper compares against it with
     * equals, so a match must be exact and case-sensitive.
     */
    private static final List<String> developers = new ArrayList<>();

    static {
        developers.add("dev_user1");
        developers.add("dev_user2");
        developers.add("dev_user3");
        developers.add("dev_user4");
        developers.add("dev_user5");
    }

    /**
     * Process-wide switch flipped by the "crazy send img" action. Nothing in this class stores it,
     * so it starts false on each launch.
     */
    public static boolean CRAZY_IMG_MODE = false; // 疯狂发图模式

    /**
     * Builds a new list on each call. Labels that embed state (IM log, login failure, heartbeat)
     * therefore show the values read when the list was built. A toggle takes effect at once, but
     * its label only changes when the menu is built again. Every Runnable captures the activity
     * for dialogs, Glide and system services.
     */
    public static List<DeveloperModeAction> getActions(final BaseActivity activity) {
        List<DeveloperModeAction> actions = new ArrayList<>();
        actions.add(new DeveloperModeAction("Glide clear", new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread because Glide's clearDiskCache must not be called on the
                // main thread. The toast is issued from that worker thread after both calls
                // return.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(activity).clearMemory();
                        Glide.get(activity).clearDiskCache();
                        ToastBean.getInstance().showToast("Glide clearMemory and clearDiskCache successfully!");
                    }
                });
                thread.start();
            }
        }));
        actions.add(new DeveloperModeAction("Wallet host", new Runnable() {
            @Override
            public void run() {
                // Back and outside taps cannot close this dialog. OK has no listener because each
                // radio choice is saved as soon as it is checked.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setView(createWalletRadiogroup(activity));
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }
        }));
        actions.add(new DeveloperModeAction("App Permission", new Runnable() {
            @Override
            public void run() {
                // Shows the current UserAppAccessBean flags and limits as text, one per line, and
                // changes nothing.
                final UserAppAccessBean accessBean = UserAppAccessBean.getInstance();
                new AlertDialog.Builder(activity)
                        .setTitle("用户权限")
                        .setMessage("协作圈权限:" + accessBean.hasTeamZoneAccess() +
                                "\n钱包权限:" + accessBean.hasWalletAccess() +
                                "\n同事圈权限:" + accessBean.hasEmployeeZoneAccess() +
                                "\n发送图片权限:" + accessBean.hasImageAccess() +
                                "\n保存图片到本地相册:" + accessBean.hasImageSaveAccess() +
                                "\n发送文件权限:" + accessBean.hasFileAccess() +
                                "\n发送文件大小:" + accessBean.getFileLimit() +
                                "\n选择部门或人员创建群聊:" + accessBean.hasGroupWithDepartAccess() +
                                "\n美信电话:" + accessBean.hasMeixinPhoneAccess() +
                                "\n邮箱:" + accessBean.hasEmailAccess() +
                                "\n创建群聊成员数量:" + accessBean.getGroupLimit() +
                                "\n红包:" + accessBean.hasRedPackageAccess() +
                                "\n关闭水印开关:" + accessBean.hasImageWaterMark() +
                                "\n创建群聊权限:" + accessBean.hasGroupAccess() +
                                "\n群发助手权限" + accessBean.hasGROUP_ASSIST() +
                                "\n跨域建群权限" + accessBean.getGroupCrossKeyList().toString())
                        .setPositiveButton("确认", null)
                        .show();
            }
        }));
        actions.add(new DeveloperModeAction("ALl Unread", new Runnable() {
            @Override
            public void run() {
                // Turns the IM username into a LIKE pattern. On the io scheduler it sets isAtMe on
                // every message with msgDeliveryState 0 whose atIds contains that name, then shows
                // the outcome on the main thread.
                Observable.just(MIMClient.getUsername())
                        .map(new Function<String, String>() {
                            @Override
                            public String apply(String s) throws Exception {
                                // Example: username "u42" becomes "%u42%", which matches wherever
                                // "u42" appears inside the atIds text.
                                return "%" + s + "%";
                            }
                        })
                        .map(new Function<String, Boolean>() {
                            @Override
                            public Boolean apply(String s) throws Exception {
                                boolean isSuccessful;
                                // Any exception from opening the database or running the update is
                                // caught and turned into false. The map step therefore emits false
                                // instead of an error, and the toast reads "重置失败".
                                try {
                                    SQLiteDatabase db = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
                                    db.execSQL(
                                            "UPDATE Message set `isAtMe` = 1 where `msgDeliveryState` = 0 and `atIds` like ? ",
                                            new String[]{s});
                                    isSuccessful = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isSuccessful = false;
                                }
                                return isSuccessful;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean isSuccessful) throws Exception {
                                ToastBean.getInstance().showToast(isSuccessful ? "重置成功" : "重置失败");
                            }
                        });
            }
        }));
        // The label is formatted once when the list is built; a click only inverts the debug flag.
        actions.add(new DeveloperModeAction(String.format("IM Log is enable: %s", MIMClient.isDebug() + ""), new Runnable() {
            @Override
            public void run() {
                MIMClient.setIsDebug(!MIMClient.isDebug());
            }
        }));
        // loginCode 1 shows NO and any other value shows YES. A click passes 2 to MIMClient.set
        // when the code is 1, and 1 otherwise.
        actions.add(new DeveloperModeAction(String.format("IM Login Failed: %s",
                MIMClient.getIMCommand().loginCode == 1 ? "NO" : "YES"), new Runnable() {
            @Override
            public void run() {
                MIMClient.set(MIMClient.getIMCommand().loginCode == 1 ? 2 : 1);
            }
        }));

        actions.add(new DeveloperModeAction("Test bugly crash", new Runnable() {
            @Override
            public void run() {
                // Throws a test Java crash through Bugly's CrashReport hook, ending the process on
                // the main thread.
                CrashReport.testJavaCrash();
            }
        }));
        // Same pattern as the login toggle, using codes 3 and 4: code 3 shows Yes, and a click
        // sends 4 when the code is 3 and 3 otherwise.
        actions.add(new DeveloperModeAction(String.format("HeartBeat log open: %s",
                MIMClient.getIMCommand().heartBeatCode == 3 ? "Yes" : "NO"), new Runnable() {
            @Override
            public void run() {
                MIMClient.set(MIMClient.getIMCommand().heartBeatCode == 3 ? 4 : 3);
            }
        }));
        actions.add(new DeveloperModeAction("App version", new Runnable() {
            @Override
            public void run() {
                // The %d conversion requires URL.APP_BUILD to be an integral value. Locale.CHINA
                // fixes the digit formatting.
                ToastBean.getInstance().showToast(String.format(Locale.CHINA, "Version: %s, Build: %d",
                        URL.APP_VERSION, URL.APP_BUILD));
            }
        }));
        actions.add(new DeveloperModeAction("Huawei token", new Runnable() {
            @Override
            public void run() {

            }
        }));
        actions.add(new DeveloperModeAction("Open webview", new Runnable() {
            @Override
            public void run() {
                // Reuses the plugin dialog layout and turns its input_password field into the URL
                // box, replacing its hint and input type with plain-text entry.
                View layout = LayoutInflater.from(activity).inflate(R.layout.view_plugin_dialog, null);
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setTitle("Open webview");
                b.setView(layout);
                b.setCancelable(false);

                final EditText passwordET = (EditText) layout.findViewById(R.id.input_password);
                passwordET.setHint("Please input your url");
                passwordET.setInputType(InputType.TYPE_CLASS_TEXT);
                b.setNegativeButton(R.string.cancel, null);
                b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is read only when OK is pressed and handed to WebHelper
                        // as the page URL, in the no-title mode.
                        WebHelper.intent(activity).from(From.WEB_NO_TITLE).url(passwordET.getText()
                                .toString()).start();
                    }
                });
                b.create().show();
            }
        }));
        actions.add(new DeveloperModeAction("upload log", new Runnable() {
            @Override
            public void run() {
                // With enqueue, both callbacks run on OkHttp's background thread, not the main
                // thread.
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ToastBean.getInstance().showToast(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            ToastBean.getInstance().showToast(response.isSuccessful() ? "success!" : "failed: " + response.code());
                        } finally {
                            // Closing the body in finally releases the connection even if the
                            // toast call throws.
                            response.body().close();
                        }
                    }

                };
                String url = "https://devserver.example/midea/api/upload";
                // The upload sends the IM database file itself, located by the helper's database
                // name under the app's database directory.
                File file = CommonApplication.getApp().getDatabasePath(IMSQLiteOpenHelper.getHelper().getDatabaseName());
                // A new client is built for each click. enqueue returns at once and the result
                // arrives in the callback.
                OkHttpClient client = new OkHttpClient.Builder()
                        .build();
                // The file goes out as the multipart form part "uploadfile", under its own file
                // name, with the part's content type declared as image/png.
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("uploadfile", file.getName(), fileBody)
                        .build();
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(url)
                        .build();
                client.newCall(request).enqueue(callback);
            }
        }));
        actions.add(new DeveloperModeAction("restore last", new Runnable() {
            @Override
            public void run() {
                // Replaces the local IM database with the copy the server returns for the current
                // user.
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ToastBean.getInstance().showToast(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only a 200 response starts the restore. Any other code is dropped
                        // without a message.
                        if (response.code() == 200) {
                            File file = CommonApplication.getApp().getDatabasePath(IMSQLiteOpenHelper.getHelper().getDatabaseName());
                            // The download goes to a sibling "_download" file first, so the live
                            // database stays untouched if the copy throws partway.
                            File fileDownload = new File(file.getAbsolutePath() + "_download");
                            // The backup name is the database path plus "_" and month, day, hour,
                            // minute and second in MMdd_HH_mm_ss form, so two restores in the same
                            // second would produce the same name.
                            File fileBak = new File(file.getAbsolutePath() + "_" + new SimpleDateFormat("MMdd_HH_mm_ss", Locale.CHINA).format(new Date()));
                            if (!fileDownload.exists()) {
                                fileDownload.createNewFile();
                            }
                            FileOutputStream fos = new FileOutputStream(fileDownload);
                            try {
                                // The whole body is copied and flushed first; finally closes both
                                // the file stream and the response body even when the copy fails.
                                IOUtils.copy(response.body().byteStream(), fos);
                                fos.flush();
                            } finally {
                                fos.close();
                                response.body().close();
                            }
                            // disconnect is called only after the download is complete and before
                            // either file is moved.
                            MIMClient.disconnect();
                            // Keep a timestamped backup of the current database, then swap in the downloaded one
                            FileUtil.moveFile(file.getAbsolutePath(), fileBak.getAbsolutePath());
                            FileUtil.moveFile(fileDownload.getAbsolutePath(), file.getAbsolutePath());
                            ToastBean.getInstance().showToast("restore finish!");
                        }
                    }
                };
                // The server selects the copy by the username query parameter.
                String url = "https://devserver.example/midea/api/lastDb?username=" + MIMClient.getUsername();
                OkHttpClient client = new OkHttpClient.Builder()
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                client.newCall(request).enqueue(callback);
            }
        }));

        actions.add(new DeveloperModeAction("Get user Info", new Runnable() {
            @Override
            public void run() {
                // Serialises the IM user info to JSON with Gson. OK copies that same string to the
                // clipboard through ClipboardManager.setText.
                final String json = new GsonBuilder().setLenient().create().toJson(MIMClient.getIMUserInfo());
                new AlertDialog.Builder(activity)
                        .setTitle("用户信息")
                        .setMessage(json)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(json);
                                ToastBean.getInstance().showToast("用户信息拷贝成功");
                            }
                        })
                        .show();
            }
        }));
        actions.add(new DeveloperModeAction("Upload custom log", new Runnable() {
            @Override
            public void run() {
                DeveloperBean.uploadCustomLog();
            }
        }));
        actions.add(new DeveloperModeAction("TinkerId", new Runnable() {
            @Override
            public void run() {
                // Shows the fixed Tinker toast first, then the TINKER_ID meta-data entry from the
                // app's manifest in a dialog. A missing package is only logged.
                logTinkerResult();
                try {
                    ApplicationInfo appInfo = activity.getPackageManager()
                            .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    String tinkerId = appInfo.metaData.getString("TINKER_ID");
                    new AlertDialog.Builder(activity)
                            .setTitle("TinkerId")
                            .setMessage(tinkerId)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }));

        actions.add(new DeveloperModeAction("crazy send img", new Runnable() {
            @Override
            public void run() {
                // The flag is flipped on a new thread, and the toast reports the value just
                // written.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CRAZY_IMG_MODE = !CRAZY_IMG_MODE;
                        ToastBean.getInstance().showToast("crazy send img mode:" + (CRAZY_IMG_MODE ? "on" : "off"));
                    }
                });
                thread.start();
            }
        }));

        actions.add(new DeveloperModeAction("Test RxJava crash", new Runnable() {
            @Override
            public void run() {
                // In RxJava 2, passing null to map throws NullPointerException while the chain is
                // assembled. The exception is raised on the thread running this action, before
                // subscribeOn or subscribe take effect.
                Observable.just("a string")
                        .map(null)
                        .subscribeOn(Schedulers.io())
                        .compose(new DropBreadcrumb<String>())
                        .subscribe();
            }
        }));
        return actions;
    }

    // log Tinker Patch结果
    private static void logTinkerResult() {
        // Fixed text shown as a toast; nothing here queries Tinker.
        String result = "This is tinker result fix#13";
        ToastBean.getInstance().showToast(result);
    }

    @Optional
    public static void uploadCustomLog() {
    }

    /**
     * Returns the dialog without showing it; the caller must call show. OK opens the action menu
     * only while the activity is not finishing, so no new window is shown on an activity that is
     * going away.
     */
    public static AlertDialog create(final BaseActivity activity) {
        assert activity != null;
        return new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("是否进入app开发者模式？")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!activity.isFinishing()) {
                            createDialog(activity).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .create();
    }

    /**
     * Copies the labels into items in list order. On a tap it takes the tapped label and runs the
     * Runnable of every action whose match accepts that text, so the lookup goes by text rather
     * than by index.
     */
    private static AlertDialog createDialog(BaseActivity activity) {
        final List<DeveloperModeAction> actions = getActions(activity);
        final String[] items = new String[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
            items[i] = actions.get(i).getText();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = items[which];
                for (DeveloperModeAction item : actions) {
                    if (item.match(text)) {
                        item.getRunnable().run();
                    }
                }
            }
        });
        // A tapped item also closes the list. Because the dialog is non-cancelable, OK is the only
        // other way to close it.
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }


    /**
     * Config key written by the wallet radio group and read by getWalletHost.
     */
    private static final String MIDEA_WALLET_HOST = "midea_wallet_host";

    /**
     * 获取钱包地址
     *
     * @return 钱包url地址
     */
    public static String getWalletHost() {
        // Reads the value stored under MIDEA_WALLET_HOST through ConfigBean, passing
        // Wrap.getWalletApi() in the same call.
        return ConfigBean.getInstance().get(MIDEA_WALLET_HOST, Wrap.getWalletApi(), true);
    }

    @Deprecated
    private static View createWalletRadiogroup(final Activity activity) {
        // The saved host decides which button starts checked. TextUtils.equals needs an exact
        // match, so a stored value that differs from both urls, even by a trailing slash, leaves
        // neither checked.
        final String save = getWalletHost();
        final String[] urls = {
                "https://wallet-uat.example/",
                "https://wallet.example/"
        };
        // ids.get(i) holds the generated view id of the button for urls[i]; the listener relies on
        // this parallel order to map a checked id back to a url.
        final List<Integer> ids = new ArrayList<>(2);
        final RadioGroup group = new RadioGroup(activity);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each button spans the full width, with 15dp
        // margins on the left, top and right.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(-1, -2);
        params.leftMargin = ScreenUtil.dip2px(activity, 15);
        params.topMargin = ScreenUtil.dip2px(activity, 15);
        params.rightMargin = ScreenUtil.dip2px(activity, 15);
        for (String url : urls) {
            RadioButton rb = new RadioButton(activity);
            rb.setPadding(10, 0, 0, 0);
            rb.setText(url);
            rb.setTextColor(Color.BLACK);
            rb.setChecked(TextUtils.equals(save, url));

            // View.generateViewId is only available from API 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int id = View.generateViewId();
                ids.add(id);
                rb.setId(id);
            }
            group.addView(rb, params);
        }

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking a button writes its url under MIDEA_WALLET_HOST at once. An id that
                // matches neither entry writes nothing.
                if (checkedId == ids.get(0)) {
                    ConfigBean.getInstance().config(MIDEA_WALLET_HOST, urls[0], true);
                } else if (checkedId == ids.get(1)) {
                    ConfigBean.getInstance().config(MIDEA_WALLET_HOST, urls[1], true);
                }
            }
        });
        return group;
    }

    public static List<String> getDevelopers() {
        // Returns the backing list itself, not a copy, so any change made through it also changes
        // what isDeveloper accepts.
        return developers;
    }

    public static boolean isDeveloper() {
        // True only when the last uid from CommonApplication equals one of the listed names; a
        // null uid gives false.
        return developers.contains(CommonApplication.getApp().getLastUid());
    }
}
