package com.jallatro.base.common.ui;

import android.app.Activity;

import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.SegiInitializer;
import com.jallatro.base.config.route.BaseRoutes;

/**
 * 拍照: the framework's camera screen, opened by its route. The result carries the photo's path
 * under CameraActivity.EXTRA_IMAGE_PATH ("IMAGE_PATH").
 */
@Route(name = "拍照", path = BaseRoutes.Common.CAMERA)
public class CameraActivity extends com.framework.view.picker.camera.CameraActivity {

    public static void navigation(Activity context, boolean isAddWaterMark, boolean isEditable) {
        navigation(context, isAddWaterMark, isEditable, CAMERA_CODE);
    }

    public static void navigation(Activity context, boolean isAddWaterMark, boolean isEditable, int requestCode) {
        ARouter.getInstance().build(BaseRoutes.Common.CAMERA)
                .withBoolean(KEY_ADD_WATER_MARK, isAddWaterMark)
                .withBoolean(KEY_IS_EDITABLE, isEditable)
                .withInt(KEY_REQUEST_CODE, requestCode)
                .navigation(context, requestCode);
    }

    @Override
    protected void initSystemBarStyle() {
        if (SegiInitializer.isStatusBarSettingEnable()) {
            super.initSystemBarStyle();
        }
    }
}
