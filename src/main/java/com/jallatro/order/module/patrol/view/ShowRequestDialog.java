/*
 * Shows a patrol inspection standard dialog sized relative to the screen. It can list criteria
 * text, show one reference image, or both. The constructors only store the inputs, and initViews
 * builds every visible part from them. The text and image sections appear only when their data is
 * present, and the divider only when both are. Clicks on the backdrop or the ok button close the
 * dialog, while tapping the image opens the shared image viewer route with that single picture.
 */
package com.jallatro.order.module.patrol.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.util.WindowDispaly;
import com.framework.router.launcher.ARouter;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.order.R;
import com.jallatro.order.module.patrol.adapter.PatrolInspectCriteriaAdapter;
import com.jallatro.order.module.patrol.model.PatrolInspectCriteriaInfo;

import java.util.ArrayList;

public class ShowRequestDialog extends BaseFrameworkDialog implements
        View.OnClickListener {

    private ArrayList<PatrolInspectCriteriaInfo> mInspectCriterias; // 巡检检查标准
    private String mPicPath;// 巡检检查标准图片
    private String mBtnName; // 按钮名称
    private boolean isCancelable; // 是否可取消

    public ShowRequestDialog(Context context,
                             ArrayList<PatrolInspectCriteriaInfo> inspectCriterias,
                             String picPath,boolean isCancelable) {
        super(context, R.style.CustomDialog);
        this.mInspectCriterias = inspectCriterias;
        this.mPicPath = picPath;
        this.isCancelable = isCancelable;
    }

    /**
     * Same as the four-argument constructor plus a custom button label; a null or empty label
     * falls back to the default patrol_request_btn text.
     */
    public ShowRequestDialog(Context context,
                             ArrayList<PatrolInspectCriteriaInfo> inspectCriterias,
                             String picPath,String btnName,
                             boolean isCancelable) {
        this(context, inspectCriterias,picPath,isCancelable);
        this.mBtnName = btnName;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.patrol_show_request_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        FrameLayout bg = (FrameLayout) findViewById(R.id.alert_fl);
        // Width is the screen width minus the x120 dimension, and height is 70% of the screen;
        // e.g. on a 1080x1920 screen with x120 resolving to 120px, the dialog is 960x1344.
        int dialogW = WindowDispaly.getWidth() - (int) (getContext().getResources().getDimensionPixelSize(R.dimen.x120));
        int dialogH = (int) (WindowDispaly.getHeight() * 0.7);
        FrameLayout.LayoutParams parems = new FrameLayout.LayoutParams(dialogW, dialogH);
        bg.setLayoutParams(parems);

        TextView ok = (TextView) findViewById(R.id.ok);
        if (TextUtils.isEmpty(mBtnName)) {
            ok.setText(R.string.patrol_request_btn);
        } else {
            ok.setText(mBtnName);
        }

        bg.setOnClickListener(this);
        ok.setOnClickListener(this);
        // In Android, setting even a null listener makes the content area clickable, so taps
        // inside it are consumed instead of reaching alert_fl's dismiss handler.
        findViewById(R.id.content_ll).setOnClickListener(null);
        // Keeps the content at least a quarter of the screen tall, which is 480px on a 1920px
        // screen.
        findViewById(R.id.content_ll).setMinimumHeight((int) (WindowDispaly.getHeight() * 0.25));

        // Counts how many sections are shown; the divider between them appears only when the count
        // reaches 2.
        int needMiddleLine = 0;
        if (mInspectCriterias != null
                && mInspectCriterias.size() > 0) {// 巡检检查标准
            findViewById(R.id.text_ll).setVisibility(View.VISIBLE);
            needMiddleLine++;
            NoScrollListView lv = (NoScrollListView) findViewById(R.id.text_standard_lv);
            PatrolInspectCriteriaAdapter adapter = new PatrolInspectCriteriaAdapter(
                    getContext(), mInspectCriterias);
            lv.setAdapter(adapter);
        }
        if (!TextUtils.isEmpty(mPicPath)) {
            findViewById(R.id.img_ll).setVisibility(View.VISIBLE);

            needMiddleLine++;
            ImageView iv = (ImageView) findViewById(R.id.img_standard_tv);
            LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams) iv
                    .getLayoutParams();
            // The image fills the dialog width less the x60 dimension, so its width follows
            // dialogW.
            ivParams.width = dialogW
                    - getContext().getResources().getDimensionPixelSize(R.dimen.x60); // 内边距
            iv.setLayoutParams(ivParams);
            // The image is loaded from FusionConfig.IMAGE_URL followed by the stored path.
            ImageLoaderUtil.loadWithFitCenter(getContext(), iv, FusionConfig.IMAGE_URL + mPicPath,0, 0);
            iv.setOnClickListener(this);
        }

        if (2 == needMiddleLine) {
            findViewById(R.id.middle_line).setVisibility(View.VISIBLE);
        }

        // Applied here, after the views are built, using the flag given to the constructor.
        setCancelable(isCancelable);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initDatas() {
    }

    @Override
    public void onClick(View v) {
        if (R.id.alert_fl == v.getId() || R.id.ok == v.getId()) {
            dismiss();
        } else if (R.id.img_standard_tv == v.getId()) {
            // The viewer receives mPicPath as stored, without the IMAGE_URL prefix used for the
            // inline image, as a one-item list opened at index 0.
            ArrayList<String> paths = new ArrayList<>(1);
            paths.add(mPicPath);
            ARouter.getInstance().build("/base/common/activity/image_viewer")
                    .withStringArrayList("image_list_path", paths)
                    .withInt("image_current_index", 0).navigation(getContext());
        }
    }

}
