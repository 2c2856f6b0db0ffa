/*
 * Maps the template framework's page requests onto this app's screens. Each filled-in method
 * either calls a target activity's static navigation helper or builds an ARouter postcard by route
 * path. It passes along the caller's Activity and, where one is given, the request code. Placing a
 * phone call takes three steps in order: a runtime CALL_PHONE request, a confirmation dialog, then
 * an ACTION_CALL intent. The class has no fields, so no state carries over between calls.
 */
package com.jallatro.base.config.theme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.framework.lib.permission.PermissionUtils;
import com.framework.router.facade.Postcard;
import com.framework.router.launcher.ARouter;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataP;
import com.framework.template.model.init.InitDataQ;
import com.framework.template.model.init.InitDataR;
import com.framework.template.model.init.InitDataT;
import com.framework.template.model.other.FileInfo;
import com.framework.template.model.page.GoPageInterface;
import com.framework.template.model.value.AttrValueC;
import com.framework.template.model.value.AttrValueM;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.R;
import com.jallatro.base.common.ui.CameraActivity;
import com.jallatro.base.common.ui.CustomCaptureActivity;
import com.jallatro.base.common.ui.PreviewFileActivity;
import com.jallatro.base.common.ui.SelectMorePhotoActivity;
import com.jallatro.base.common.ui.SignatureViewActivity;
import com.jallatro.base.common.ui.WebHtmlActivity;
import com.jallatro.base.utils.HandleUrlArgsUtil;
import com.jallatro.base.view.dialog.JallatroAlertDialog;

import java.util.ArrayList;

public class CommonPageInterface implements GoPageInterface {

    @Override
    public void goIntoCameraActivity(Activity activity, int requestCode) {
        // Both boolean options are fixed to true, so the caller can choose only the request code.
        CameraActivity.navigation(activity, true, true, requestCode);
    }

    @Override
    public void goIntoSelectMorePhotoActivity(Activity activity, int maxCount, int requestCode) {
        // maxCount is passed on unchanged, with no range check here. The two booleans are fixed to
        // true, as in goIntoCameraActivity.
        SelectMorePhotoActivity.navigation(activity, maxCount, true, true, requestCode);
    }

    @Override
    public void goIntoImageViewerActivity(Activity activity, ArrayList<String> path, boolean isCallBack, int requestCode) {
        // The viewer is reached by route path instead of a class reference, so the path and the
        // extra keys must match what that route is registered and read under. The single
        // isCallBack flag both fills oper_delete and selects the launch mode below.
        Postcard postcard = ARouter.getInstance().build("/base/common/activity/image_viewer")
                .withStringArrayList("image_list_path", path)
                .withBoolean("oper_delete", isCallBack);
        // requestCode is used only in callback mode, where navigation(activity, requestCode)
        // starts the viewer for a result back to activity. Otherwise requestCode is ignored and no
        // result returns.
        if (isCallBack)
            postcard.navigation(activity, requestCode);
        else
            postcard.navigation(activity);
    }

    @Override
    public void goIntoPreviewFileActivity(Activity activity, FileInfo file) {
        // A null file is dropped silently: no screen opens and no error is raised.
        if (null != file) {
            // Copies the framework's FileInfo field by field into the app's own FileInfo, the type
            // PreviewFileActivity.navigation accepts. A field added to either type must also be
            // copied here, or the preview never receives it.
            com.jallatro.base.common.model.FileInfo fileInfo = new com.jallatro.base.common.model.FileInfo();
            fileInfo.name = file.name;
            fileInfo.path = file.path;
            fileInfo.size = file.size;
            fileInfo.logicType= file.logicType;
            fileInfo.showType = file.showType;
            PreviewFileActivity.navigation(activity, fileInfo);
        }
    }

    @Override
    public void goIntoWebActivity(Activity activity, String title, String url) {
        // The title passes through unchanged, but the URL first goes through
        // HandleUrlArgsUtil.addWebPlatformCodeForUrl. The page therefore loads whatever that
        // helper returns, not the raw url.
        WebHtmlActivity.navigation(activity, title, HandleUrlArgsUtil.addWebPlatformCodeForUrl(url));
    }

    @Override
    public void goIntoQrScanActivity(Activity activity, String title, String prompt, int requestCode) {
        // Empty and null prompts both reach the scanner as null, so it sees a single "no prompt"
        // value. For example, a prompt of "" is sent as null.
        CustomCaptureActivity.navigation(activity, title, TextUtils.isEmpty(prompt)?null:prompt, false, true, requestCode);
    }

    @Override
    public void goIntoSignatureActivity(Activity activity, String hint, String id, int requestCode) {
        // The fourth argument is always null and the flag always false. Only hint, id and
        // requestCode come from the caller.
        SignatureViewActivity.navigation(activity, hint, id, null, false, requestCode);
    }

    @Override
    public void goIntoPatrolActivity(Activity activity, String patrolId, boolean canEdit) {
    }

    @Override
    public void goIntoDeviceControlActivity(Activity activity, String id, boolean canEdit) {
    }

    @Override
    public void goIntoUseMaterielActivity(Activity activity, boolean canEdit, String id, int requestCode) {
    }

    @Override
    public void goIntoDeviceDetailActivity(Activity activity, String id) {
    }

    @Override
    public void goIntoContactsActivity(Activity activity, String title, ArrayList<AttrValueC> selected, boolean isProvider, TemplateViewInfo viewInfo, int requestCode) {

    }

    @Override
    public void goIntoOaResourceListActivity(Activity activity, String code, String categoryName, String categoryId, int requestCode) {
    }

    @Override
    public void goIntoOaResourceTimeActivity(Activity activity, String code, String categoryId, int requestCode) {
    }

    @Override
    public void goIntoHouseList(Activity activity, String id, int requestCode) {
    }

    @Override
    public void goIntoSwitchBusiTypeList(Activity activity, String title, ArrayList<InitDataP> init, String selectId, int requestCode) {
    }

    @Override
    public void goIntoPaidServiceActivity(Activity activity, boolean isLook, AttrValueM selectedMaterial, int requestCode) {

    }
    @Override
    public void goIntoNewMaterielActivity(Activity activity, boolean canEdit, AttrValueM paidService, int requestCode){
    }

    @Override
    public void goIntoSelectScoreActivity(Activity activity, boolean isLook, InitDataR initDataR, int requestCode) {
    }

    @Override
    public void goIntoAssignScoreActivity(Activity activity, boolean canEdit, InitDataR initDataR, int requestCode) {
    }

    @Override
    public void goIntoReviewScoreActivity(Activity activity, boolean canEdit, InitDataQ review, int requestCode) {
    }

    @Override
    public void goIntoReviewScoreDetailActivity(Activity activity, boolean canEdit, Object object, int requestCode) {
    }

    @Override
    public void goIntoBillingProcessActivity(Activity activity, int requestCode) {

    }


    /**
     * phoneNum is used as given, with no trimming or validation. It is joined into both the dialog
     * text and the tel: URI, so a null value shows up as the text null in each.
     */
    @Override
    public void phone(final Activity activity, final String phoneNum) {
        // ACTION_CALL dials with no further user step and needs CALL_PHONE granted at runtime.
        // That is why the dialog, and so the call, are reached only from onGranted.
        PermissionUtils.permission("android.permission.CALL_PHONE")
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // The dialog is the user's only chance to stop the call. Its text is the
                        // fixed prefix followed by the number, with cancel on the left button and
                        // ok on the right.
                        new JallatroAlertDialog
                                .Builder(activity)
                                .content("呼叫 " + phoneNum)
                                .lbtn(R.string.cancel)
                                .rbtn(R.string.ok)
                                .listener(new OnDailogListener() {
                                    @Override
                                    public void onPositiveButton() {
                                        // Prefixing tel: gives the URI form ACTION_CALL reads. For
                                        // example, 12345 becomes tel:12345.
                                        Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                                        activity.startActivity(in);
                                    }

                                    // Choosing cancel places no call.
                                    @Override
                                    public void onNegativeButton() {

                                    }
                                })
                                .build().show();
                    }

                    // On denial nothing follows: no dialog, no call and no message to the user.
                    @Override
                    public void onDenied() {

                    }
                }).request();
    }

    @Override
    public void goIntoDetailActivity(Activity activity, InitDataT projectType, int requestCode){
    }

    @Override
    public void goIntoLookPostUserActivity(Activity activity, String postId) {

    }



}
