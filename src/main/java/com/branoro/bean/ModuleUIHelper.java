/*
 * Routes taps on app-store modules to the right screen and keeps their download, update and delete
 * UI in step. handleModuleClick and checkModule both run filter first. filter sends a few fixed
 * identifiers and every type-3 module to built-in screens, and reports whether normal opening
 * should continue. openModule then picks a web page, an external Android app or an SDK page from
 * the module type and identifier. When a module is missing or updatable, the code either starts
 * ModuleBean's update at once on Wi-Fi or asks first through a dialog hosted in McDialogFragment,
 * while the two updateProgressButton methods map a module's state to the label and mode of a
 * ProgressButton.
 */
package com.branoro.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarezo.util.ToastUtils;
import com.branoro.activity.ModuleDetailActivity;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.ProgressButton;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.rest.Cookie;
import com.branoro.rest.bean.SigeAdminUserInfo;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.utils.AESUtil;
import com.branoro.utils.MailUtil;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.CustomAspect;
import com.solrorix.dc.aop.SegiSdkAspect;
import com.raltero.open.door.SegiDoorSystemManager;
import com.jallatro.sdk.SegiOperatorHelper;

import java.util.List;

import org.json.JSONObject;

public class ModuleUIHelper {
    /**
     * Identifiers that filter intercepts and opens as built-in screens instead of going through
     * the module's type.
     */
    public static final String MODULE_SCHEDULE = "com.branoro.mission.schedule";
    public static final String MODULE_MAIL = "com.branoro.mission.mail";
    public static final String MODULE_NEWS = "com.branoro.news";

    /**
     * A busy module only gets a toast. Otherwise, once filter has had its chance, a module that is
     * installed and has no update opens directly, and anything else is downloaded at once when
     * Wi-Fi is up. Without Wi-Fi, a type 1 module opens anyway (openModule asks before downloading
     * if it is missing), and other types show the update dialog, so off Wi-Fi a download starts
     * only after a tap.
     */
    public static void handleModuleClick(@NonNull final FragmentActivity context, @NonNull final ModuleInfo module) {
        if (module.isBusy()) {
            ToastBean.getInstance().showToast(R.string.app_installing);
        } else {
            // filter returns false once it has opened the module itself, and the early return
            // keeps the module from being opened a second time.
            boolean isOpenModule = filter(context, module);
            if (!isOpenModule) {
                return;
            }
            // Example: an installed module with no update opens straight away, while an installed
            // but updatable module on Wi-Fi goes to update without a prompt.
            if (!module.isUpdatable() && ModuleBean.getInstance(context).isExits(module)) {
                openModule(context, module);
            } else {
                if (SystemUtil.isWifiConnected(context)) {
                    ModuleBean.getInstance(context).update(module);
                } else {
                    if (1 == module.getModType()) {
                        openModule(context, module);
                    } else {
                        showRocketUpdateDialog(context, module);
                    }
                }
            }
        }
    }

    /**
     * Checks run in order and the first match wins: schedule, mail and news by exact identifier,
     * then any module whose type is 3 as a JSON-described action. Returns true only when none
     * matched, meaning the caller should open the module itself. TextUtils.equals accepts a null
     * identifier, which then matches none of the three names.
     */
    public static boolean filter(@NonNull final FragmentActivity context, @NonNull final ModuleInfo module) {
        boolean isOpenModule = true;
        if (TextUtils.equals(module.getIdentifier(), MODULE_SCHEDULE)) {
            openSchedule(context);
            isOpenModule = false;
        } else if (TextUtils.equals(module.getIdentifier(), MODULE_MAIL)) {
            openMail(context);
            isOpenModule = false;
        } else if (TextUtils.equals(module.getIdentifier(), MODULE_NEWS)) {
            openNews(context);
            isOpenModule = false;
        } else if (module.getModType() == 3) {
            openAction(context, module);
            isOpenModule = false;
        }
        return isOpenModule;
    }


    /**
     * Reached from filter for type 3 modules. Errors are caught here and never propagate, so
     * filter still reports the module as handled.
     */
    private static void openAction(final FragmentActivity context, final ModuleInfo module) {
        // The door module is opened through the Segi door system instead of the action definition
        if (module.getIdentifier().equals("org.opendoor")) {
            openDoor(context);
            return;
        }
        // The foreign URL of an action module holds a JSON object, for example
        // {"type":"ServiceNO","number":"12"}, which opens the service chat with sid 12. An
        // unrecognised type does nothing. Malformed JSON, or a missing or non-numeric number, ends
        // in the catch and shows the unknown-module toast.
        try {
            String objectDefinition = module.getForeignUrl();
            JSONObject action = new JSONObject(objectDefinition);
            String type = action.optString("type");
            switch (type) {
                case "ServiceNO":
                    String number = action.optString("number");
                    openServiceNo(context, Integer.parseInt(number));
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastBean.getInstance().showToast(R.string.unknown_module);
        }
    }

    private static void openServiceNo(FragmentActivity context, Integer number) {
        // Started from the given activity, so no new-task flag is needed.
        Intent intent = new Intent(context, ServiceChatActivity.class);
        intent.putExtra("sid", number);
        context.startActivity(intent);
    }

    public static void openSchedule(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            // Implicit intent: the action is the app package name plus ".ScheduleActivity", so
            // whichever activity declares that action with the default category receives it. If
            // none does, startActivity throws and the catch shows the module-not-exist toast.
            intent.setAction(URL.APP_PACKAGE_NAME +".ScheduleActivity");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastBean.getInstance().showToast(R.string.module_not_exist);
        }
    }

    public static void openMail(@NonNull Context context) {
        // Mail needs a signed-in user; without one only an error toast appears.
        if (MapSDK.getCurrentUser() != null) {
            MailUtil.openMail(context);
        } else {
            ToastBean.getInstance().showToast(R.string.mc_get_user_info_error);
        }
    }

    public static void openNews(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            // Explicit component inside this app's own package. If that activity cannot be started
            // the launch throws and the catch shows the module-not-exist toast.
            ComponentName comp = new ComponentName(context.getPackageName(), "com.branoro.news.activity.NewsMainActivity");
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastBean.getInstance().showToast(R.string.module_not_exist);
        }
    }

    /**
     * Opens the page registered under a fixed identifier from the main screen with the app-store
     * user agent, the same way startUpForeignUrl opens ordinary web modules.
     */
    public static void openMideaChat(@NonNull Context context) {
        WebHelper.intent(context).identifier("com.branoro.msd.mideaChat")
                .from(From.MAIN).userAgent(UserAgentType.AppStore).start();
    }

    /**
     * Variant that removes the module from favorites directly on confirm. The negative button has
     * no listener and only closes the dialog.
     */
    @Deprecated
    public static void showDeleteConfirmDialog(@NonNull final FragmentActivity context, final ModuleInfo module) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.delete_app_confirm_tips)
                .setPositiveButton(com.branoro.wrap.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ModuleBean.getInstance(context).removeFavorite(module);
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create();
        if (dialog != null) {
            McDialogFragment.newInstance(dialog).show(context.getSupportFragmentManager());
        }
    }

    /**
     * Same dialog, but confirming hands the module to the callback instead of touching ModuleBean,
     * so the caller decides how to delete. With a null callback, confirming does nothing.
     */
    public static void showDeleteConfirmDialog(@NonNull final FragmentActivity context, final ModuleInfo module, final DeleteCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.delete_app_confirm_tips)
                .setPositiveButton(com.branoro.wrap.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != callback) {
                            callback.onResult(module);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create();
        if (dialog != null) {
            McDialogFragment.newInstance(dialog).show(context.getSupportFragmentManager());
        }
    }

    /**
     * Receives the module the user confirmed for deletion.
     */
    public interface DeleteCallback {
        void onResult(ModuleInfo module);
    }

    /**
     * Fills a custom layout with the module's name, version, size and release notes and hosts it
     * in McDialogFragment. The ok button starts the update and closes the dialog, and the close
     * button only closes it. The cancel button changes role: for an installed module it reads as
     * enter and opens the current version, otherwise it just dismisses.
     */
    public static void showRocketUpdateDialog(@NonNull final FragmentActivity context, @NonNull final ModuleInfo module) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.view_app_update_dialog, null);
        Button okBtn = (Button) dialogView.findViewById(R.id.ok_btn);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        View closeBtn = dialogView.findViewById(R.id.close_btn);
        TextView appSize = (TextView) dialogView.findViewById(R.id.app_size);
        TextView title = (TextView) dialogView.findViewById(com.branoro.R.id.title);
        TextView content = (TextView) dialogView.findViewById(com.branoro.wrap.R.id.content);
        TextView version = (TextView) dialogView.findViewById(R.id.version);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppUpdateDialog)
                .setView(dialogView)
                .create();
        if (dialog != null) {
            final McDialogFragment fragment = McDialogFragment.newInstance(dialog);
            title.setText(context.getString(R.string.app_update_title_format, module.getName()));
            version.setText(context.getString(R.string.app_new_version_format, module.getVersion()));
            // The size is multiplied by 1024 before formatting, so a module size of 512 reaches
            // FileUtil.convertFileSize as 524288.
            appSize.setText(context.getString(R.string.app_size_format, FileUtil.convertFileSize(module.getSize() * 1024)));
            content.setText(module.getReleaseNote());
            // The scrolling movement method lets long release notes scroll inside the text view.
            content.setMovementMethod(ScrollingMovementMethod.getInstance());
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleBean.getInstance(context).update(module);
                    fragment.dismiss();
                }
            });

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.dismiss();
                }
            });

            // ModuleBean is checked when the dialog is built, so the cancel button's role reflects
            // installation at that moment.
            if (ModuleBean.getInstance(context).isExits(module)) {
                cancelBtn.setText(R.string.app_update_dialog_enter);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    // This listener opens the module without dismissing the fragment.
                    @Override
                    public void onClick(View v) {
                        openModule(context, module);
                    }
                });
            } else {
                cancelBtn.setText(R.string.app_update_dialog_cancel);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.dismiss();
                    }
                });
            }

            // Hiding the cancel button leaves update and close as the only choices on a forced
            // update.
            if (module.isForceUpdate()) {
                cancelBtn.setVisibility(View.GONE);
            }
            fragment.show(context.getSupportFragmentManager());
        }
    }

    /**
     * For launches from an activity that may need to close. A deprecated module gets a
     * non-cancellable notice whose OK button finishes the activity when finish is true. Otherwise
     * filter runs, and if it opened the module itself the activity is finished whatever finish
     * says. Returns true only when the caller should go on and open the module normally; both
     * dialog paths return false.
     */
    public static boolean checkModule(@NonNull final FragmentActivity context, @NonNull final ModuleInfo module, final boolean finish) throws RemoteException {
        boolean isOpenModule = false;
        if (module.isDeprecated()) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.module_is_ban)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finish) {
                                context.finish();
                            }
                        }
                    })
                    .create();
            if (dialog != null) {
                McDialogFragment dialogFragment = McDialogFragment.newInstance(dialog);
                // Non-cancellable, so back presses and outside taps cannot skip the OK button and
                // its finish step.
                dialogFragment.setCancelable(false);
                dialogFragment.show(context.getSupportFragmentManager());
            }
        } else if (!module.isHidden() && needFavoriteTip(module)) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.module_add_tips)
                    .setPositiveButton(R.string.module_goto_add, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ModuleDetailActivity.start(context, module);
                            dialog.dismiss();
                            if (finish) {
                                context.finish();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (finish) {
                                context.finish();
                            }
                        }
                    })
                    .create();
            if (dialog != null) {
                McDialogFragment dialogFragment = McDialogFragment.newInstance(dialog);
                dialogFragment.setCancelable(false);
                dialogFragment.show(context.getSupportFragmentManager());
            }
        } else {
            // A false result means filter already opened a built-in screen, so this hosting
            // activity is closed.
            isOpenModule = filter(context, module);
            if (!isOpenModule) {
                context.finish();
            }
        }
        return isOpenModule;
    }


    /**
     * Each fixed identifier opens one page through SegiOperatorHelper, and two identifiers share
     * the pending-order page. Any other identifier falls to callForeignApp, which launches an
     * installed Android app.
     */
    private static void startUpForeignApp(@NonNull FragmentActivity context, @NonNull ModuleInfo module) {
        // Segi modules open their pages in the Segi SDK, every other module launches its Android app
        switch (module.getIdentifier()) {
            case "com.raltero.pro.ORDER_INPUT":
                SegiOperatorHelper.openCreateOrderPage(context);
                break;
            case "com.raltero.pro.orde":
            case "com.raltero.pro.orderList":
                SegiOperatorHelper.openPendingOrderPage(context);
                break;
            case "com.raltero.pro.ORDER_SEARCH":
                SegiOperatorHelper.openOrderSearchPage(context);
                break;
            case "com.raltero.pro.taskManagement":
                SegiOperatorHelper.openTaskManagement(context);
                break;
            case "com.raltero.pro.oa":
                SegiOperatorHelper.openProcessApprovalPage(context);
                break;
            case "com.raltero.pro.zhihui.orde":
                SegiOperatorHelper.openNotifyOrderPage(context);
                break;
            case "com.raltero.pro.his.orde":
                SegiOperatorHelper.openOrderHistoryPage(context);
                break;
            case "com.raltero.pro.lu.orde":
                SegiOperatorHelper.openSearchUserPage(context);
                break;
            case "com.raltero.pro.dev":
                SegiOperatorHelper.openDeviceManagePage(context);
                break;
            case "com.raltero.pro.cangku":
                SegiOperatorHelper.openWarehouseManagementPage(context);
                break;
            default:
                callForeignApp(context, module);
                break;
        }
    }

    /**
     * This one identifier has its foreign URL passed through the aspect's injectIsParams step and
     * is shown in a web page without a title bar. Every other module is opened by identifier from
     * the main screen with the app-store user agent.
     */
    private static void startUpForeignUrl(@NonNull FragmentActivity context, @NonNull ModuleInfo module) {
        if ("com.dc.bigdata".equals(module.getIdentifier())) {
            String url = SegiSdkAspect.ajc$inlineAccessMethod$com_solrorix_dc_aop_SegiSdkAspect$com_solrorix_dc_aop_SegiSdkAspect$injectIsParams(
                    SegiSdkAspect.aspectOf(), module.getForeignUrl());
            WebHelper.intent(context).from(From.WEB_NO_TITLE).url(url).start();
        } else {
            WebHelper.intent(context).identifier(module.getIdentifier())
                    .from(From.MAIN).userAgent(UserAgentType.AppStore).start();
        }
    }

    /**
     * The conference identifier is checked first and always launches a fixed activity in this app,
     * even when ModuleBean has no record of the module. Installed modules then dispatch on type: 0
     * and 1 open through WebHelper, 2 goes to startUpForeignApp, and any other type only toasts.
     * Missing modules download at once on Wi-Fi; otherwise a cancellable dialog asks before
     * downloading.
     */
    public static void openModule(@NonNull final FragmentActivity context, @NonNull final ModuleInfo module) {
        if (TextUtils.equals(module.getIdentifier(), "com.dc.conference")) {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(context, "com.vcrtcdemo.VcLoginActivity");
            intent.setComponent(componentName);
            context.startActivity(intent);
        } else {
            if (ModuleBean.getInstance(context).isExits(module)) {
                if (0 == module.getModType() || 1 == module.getModType()) {
                    // When the host package name contains this fragment, types 0 and 1 open by
                    // identifier with shareRange -100, and startUpForeignUrl and its special URL
                    // handling are skipped.
                    if(context.getPackageName().contains("com.tcl")){
                        WebHelper.intent(context).identifier(module.getIdentifier()).from(From.MAIN)
                                .userAgent(UserAgentType.AppStore).shareRange(-100).start();
                    }else{
                        startUpForeignUrl(context, module);
                    }
                } else if (module.getModType() == 2) {
                    startUpForeignApp(context, module);
                } else {
                    ToastBean.getInstance().showToast(R.string.unknown_module);
                }
            } else {
                if (SystemUtil.isWifiConnected(context)) {
                    ModuleBean.getInstance(context).update(module);
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle(android.R.string.dialog_alert_title)
                            .setMessage(R.string.module_not_exits_tips)
                            .setPositiveButton(com.branoro.wrap.R.string.download, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ModuleBean.getInstance(context).update(module);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    if (dialog != null) {
                        McDialogFragment dialogFragment = McDialogFragment.newInstance(dialog);
                        dialogFragment.show(context.getSupportFragmentManager());
                    }
                }
            }
        }

    }

    /**
     * The community id comes from Cookie and falls back to the job community of the user held by
     * CustomAspect when empty. Without a user, only a retry toast is shown.
     */
    private static void openDoor(Context context) {
        String communityId = Cookie.communityId;
        CustomAspect customAspect = CustomAspect.aspectOf();
        SigeAdminUserInfo userInfo = customAspect.getUserInfo();
        if (null == userInfo) {
            ToastUtils.showShort(context, com.branoro.R.string.strNotificationClickToRetry);
            return;
        }
        // String concatenation turns the numeric user id into the string the door manager takes.
        String userid = userInfo.getUserId() + "";
        if (TextUtils.isEmpty(communityId) && null != userInfo) {
            communityId = customAspect.getUserInfo().getJobCommunity() + "";
        }
        // A community id that is still empty, including null, is passed on as an empty string.
        if (!TextUtils.isEmpty(communityId)) {
            SegiDoorSystemManager.enterDoorSystemByToken(context, userid, communityId, Cookie.getToken());
        } else {
            SegiDoorSystemManager.enterDoorSystemByToken(context, userid, "", Cookie.getToken());
        }
    }

    private static boolean needFavoriteTip(final ModuleInfo module) throws RemoteException {
        // The favorite tip is never shown
        return false;
    }

    /**
     * Failures inside the try cover the not-installed case. getPackageInfo fails for an unknown
     * package, and next() fails when the package has no launcher activity, and both end in the
     * no-associated-app toast.
     */
    public static void callForeignApp(@NonNull final FragmentActivity context, @NonNull ModuleInfo module) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(module.getAndroidPackage(), 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
            // This lookup only confirms a launcher activity exists; the launch target comes from
            // the separate scan in getAppOpenIntentByPackageName.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                Intent intent2 = getAppOpenIntentByPackageName(context, module.getAndroidPackage());
                // Whitelisted apps receive the user's credentials as encrypted data
                if (isWhiteList(module.getAndroidPackage())) {
                    // The JSON carries the user id, the decrypted stored password and a fixed
                    // flag. It is passed through AESUtil.encryptString and attached under a fixed
                    // extra key, only when a launch intent was found.
                    JSONObject params = new JSONObject();
                    params.put("user", MapSDK.getUid());
                    params.put("pwd", AlgorithmUtil.MdCipher.decryptString(MapSDK.getPassword()));
                    params.put("flag", "MEIYUN");
                    if (null != intent2 && !TextUtils.isEmpty(params.toString())) {
                        String returnData = AESUtil.encryptString(params.toString());
                        intent2.putExtra("drarezoData", returnData);
                    }
                }
                // The hosting activity is finished right after the other app is started.
                context.startActivity(intent2);
                context.finish();
            }
        } catch (Exception e) {
            ToastBean.getInstance().showToast(R.string.mc_no_install_associate_app);
        }
    }

    /**
     * Scans every launcher activity on the device, takes the first whose package matches, and
     * returns null when none does. The returned intent carries the new-task and
     * reset-task-if-needed flags, so the app comes up in its own task.
     */
    private static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        //Activity完整名
        String mainAct = null;
        //根据包名寻找
        PackageManager pkgMag = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> list = pkgMag.queryIntentActivities(intent,PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            intent = null;
        } else {
            intent.setComponent(new ComponentName(packageName, mainAct));
        }
        return intent;
    }

    /**
     * Exact, case-sensitive match against three fixed package names; only these get the credential
     * extra in callForeignApp. A null name matches none.
     */
    private static boolean isWhiteList(String packageName) {
        return TextUtils.equals(packageName, "com.tcl.cloud.client")
                || TextUtils.equals(packageName, "com.branoro.mission.test")
                || TextUtils.equals(packageName, "com.tsinglink.smartbuild");
    }

    /**
     * Order matters: states 6, 5 and 2 are checked before favorite or update status, so those
     * three states keep their labels whatever the other flags say. Next, a module not in favorites
     * offers add and an updatable one offers update. State 3 offers open if ModuleBean finds the
     * module installed, and download otherwise. Every remaining state falls back to the update
     * label.
     */
    public static void updateProgressButton(ModuleInfo module, ProgressButton pb) {
        if (module.getState() == 6) {
            pb.setProgress(0);
            pb.setCurrentText(R.string.waiting);
        } else if (module.getState() == 5) {
            pb.setCurrentText(com.branoro.wrap.R.string.downloading);
            // The tag is cast to int, so it must hold an Integer; for example a tag of 42 sets
            // progress 42, and a null tag shows 0.
            pb.setProgress(null != module.getTag() ? (int) module.getTag() : 0);
        } else if (module.getState() == 2) {
            pb.setProgress(100);
            pb.setCurrentText(R.string.install_app);
        } else if (!module.isFavorite()) {
            pb.setState(0);
            pb.setCurrentText(R.string.add_app);
        } else if (module.isUpdatable()) {
            pb.setState(0);
            pb.setCurrentText(R.string.to_update);
        } else if (module.getState() == 3) {
            if (ModuleBean.getInstance(pb.getContext()).isExits(module)) {
                pb.setState(0x3);
                pb.setCurrentText(R.string.open_app);
                pb.setCurrentText(R.string.open_app);
            } else {
                pb.setState(0);
                pb.setCurrentText(com.branoro.wrap.R.string.download);
            }
        } else {
            pb.setState(0);
            pb.setCurrentText(R.string.to_update);
        }
    }

    /**
     * Category-list variant: it never offers update, and every favorite outside states 6, 5 and 2
     * shows remove in mode 3. The display-type check runs last and overrides whatever the chain
     * chose, so a module with display type 1 always ends in mode 4 with the default-value label,
     * even in states 6 or 5.
     */
    public static void updateProgressButton4Category(ModuleInfo module, ProgressButton pb) {
        if (module.getState() == 6) {
            pb.setProgress(0);
            pb.setCurrentText(R.string.waiting);
        } else if (module.getState() == 5) {
            pb.setCurrentText(com.branoro.wrap.R.string.downloading);
            pb.setProgress(null != module.getTag() ? (int) module.getTag() : 0);
        } else if (module.getState() == 2) {
            pb.setProgress(100);
            pb.setCurrentText(R.string.install_app);
        } else if (!module.isFavorite()) {
            pb.setState(0);
            pb.setCurrentText(R.string.add_app);
        } else if (module.getState() == 3) {
            pb.setState(0x3);
            pb.setCurrentText(R.string.remove_app);
        } else {
            pb.setState(0x3);
            pb.setCurrentText(R.string.remove_app);
        }
        if (module.getDisplayType() == 1) {
            pb.setState(0x4);
            pb.setCurrentText(R.string.default_value);
        }
    }

    /**
     * Shows a single-button tips dialog in the same style as the update dialog; the button only
     * dismisses it.
     */
    public static void showAppstoreTipsDialog(@NonNull final FragmentActivity context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.view_app_tips_dialog, null);
        Button okBtn = (Button) dialogView.findViewById(R.id.ok_btn);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppUpdateDialog)
                .setView(dialogView)
                .create();
        if (dialog != null) {
            final McDialogFragment fragment = McDialogFragment.newInstance(dialog);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.dismiss();
                }
            });
            fragment.show(context.getSupportFragmentManager());
        }
    }
}
