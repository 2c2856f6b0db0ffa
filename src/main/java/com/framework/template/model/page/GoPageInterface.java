/*
 * Declares the navigation actions that template screens call to open other screens, make phone
 * calls or open web pages. Every method takes the calling Activity as its starting point. Most
 * also take a requestCode, which the caller can use to tell returned results apart. The device
 * control, device detail, patrol, post-user, file preview, web and phone methods take no
 * requestCode.
 */
package com.framework.template.model.page;

import android.app.Activity;

import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataP;
import com.framework.template.model.init.InitDataQ;
import com.framework.template.model.init.InitDataR;
import com.framework.template.model.init.InitDataT;
import com.framework.template.model.other.FileInfo;
import com.framework.template.model.value.AttrValueC;
import com.framework.template.model.value.AttrValueM;

import java.util.ArrayList;

/**
 * 跳转界面
 */
public interface GoPageInterface {
    /**
     * Receives a whole InitDataT and leaves it to the implementation to decide what the detail
     * screen needs from it.
     */
    void goIntoDetailActivity(Activity activity, InitDataT initDataT, int requestCode);

    /**
     * busiTypeId is passed next to the list of choices, which lets the implementation mark the
     * current business type.
     */
    void goIntoSwitchBusiTypeList(Activity activity, String title, ArrayList<InitDataP> list, String
            busiTypeId, int requestCode);

    void goIntoAssignScoreActivity(Activity activity, boolean canClick, InitDataR initDataR, int requestCode);

    void goIntoSelectScoreActivity(Activity activity, boolean isMoreSelect, InitDataR initDataR, int requestCode);

    void goIntoReviewScoreActivity(Activity activity, boolean isEdit, InitDataQ initDataQ, int requestCode);

    /**
     * The data argument is typed as Object, so implementations must check or cast it themselves.
     */
    void goIntoReviewScoreDetailActivity(Activity activity, boolean isEdit, Object objects, int requestCode);

    void goIntoBillingProcessActivity(Activity activity, int requestCode);

    /**
     * Passes the already-chosen contacts along with the multi-select flag and the template view
     * info, so the implementation can preselect them.
     */
    void goIntoContactsActivity(Activity activity, String title, ArrayList<AttrValueC> selected, boolean isMoreSelect, TemplateViewInfo templateViewInfo, int requestCode);

    void goIntoDeviceControlActivity(Activity activity, String id, boolean isGuardian);

    void goIntoDeviceDetailActivity(Activity activity, String id);

    /**
     * Passes the start and end times as strings, with no date type enforced by the interface.
     */
    void goIntoOaResourceListActivity(Activity activity, String id, String startTime, String endTime, int requestCode);

    void goIntoOaResourceTimeActivity(Activity activity, String postId, String template, int requestCode);

    void goIntoSignatureActivity(Activity activity, String relId, String tag, int requestCode);

    void goIntoPaidServiceActivity(Activity activity, boolean isMoreService, AttrValueM item, int requestCode);

    void goIntoImageViewerActivity(Activity activity, ArrayList<String> imageUrls, boolean edit, int requestCode);

    void goIntoSelectMorePhotoActivity(Activity activity, int leftCount, int requestCode);

    void goIntoPatrolActivity(Activity activity, String orderId, boolean editable);

    void goIntoLookPostUserActivity(Activity activity, String postId);

    /**
     * FileInfo is Parcelable, so an implementation can put it straight into an Intent extra.
     */
    void goIntoPreviewFileActivity(Activity activity, FileInfo fileInfo);

    void goIntoCameraActivity(Activity activity, int requestCode);

    void goIntoUseMaterielActivity(Activity activity, boolean canAdd, String ugId, int requestCode);

    /**
     * canDelete and the AttrValueM item are passed together, which lets the screen show an
     * existing consumable and, if allowed, delete it.
     */
    void goIntoNewMaterielActivity(Activity activity, boolean canDelete, AttrValueM itemInfo, int requestCode);

    void goIntoQrScanActivity(Activity activity, String title, String des, int requestCode);

    void goIntoHouseList(Activity activity, String houseId, int requestCode);

    void goIntoWebActivity(Activity activity, String title, String url);

    /**
     * Takes only a mobile number string and no requestCode, so no result is tied to this call.
     */
    void phone(Activity activity, String mobile);
}
