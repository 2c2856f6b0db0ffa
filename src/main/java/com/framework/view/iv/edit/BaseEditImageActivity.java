package com.framework.view.iv.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.activity.BaseFrameworkActivity;
import com.framework.lib.consts.FilePathConst;
import com.framework.lib.util.ImageUtils;
import com.framework.view.R;
import com.framework.view.iv.signature.SignatureView;

import java.io.File;

/**
 * Marks up a picture by drawing on it: opened with the extras image_path, is_add_water (stamp
 * the time on the result) and need_modify_txt (a note shown above the picture); answers with
 * result_path, a new PNG.
 */
public abstract class BaseEditImageActivity extends BaseFrameworkActivity implements View.OnClickListener {

    /** The action of the edit screen, which the app's subclass declares in its manifest. */
    public static final String EDIT_IMAGE_INTENT = "com.framework.view.action.EDIT_IMAGE";

    private SignatureView mCanvasView;
    private String mImagePath;
    private boolean mAddWater;
    private String mModifyTxt;

    @Override
    protected int bindLayoutId() {
        return 0;
    }

    @Override
    protected void initBundles(Bundle extras) {
        if (extras != null) {
            mImagePath = extras.getString("image_path");
            mAddWater = extras.getBoolean("is_add_water");
            mModifyTxt = extras.getString("need_modify_txt");
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(mModifyTxt)) {
            TextView note = new TextView(this);
            note.setText(mModifyTxt);
            note.setGravity(Gravity.CENTER);
            root.addView(note);
        }
        mCanvasView = new SignatureView(this);
        root.addView(mCanvasView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setId(R.id.LButton);
        cancel.setText(R.string.framework_edit_cancel);
        cancel.setOnClickListener(this);
        Button done = new Button(this);
        done.setId(R.id.RButton);
        done.setText(R.string.framework_edit_done);
        done.setOnClickListener(this);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        setContentView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initDatas() {
        if (!TextUtils.isEmpty(mImagePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
            if (bitmap != null) {
                mCanvasView.setBitmap(bitmap);
            }
        }
    }

    /**
     * The screen sends no requests of its own.
     */
    @Override
    public void onProcessSuccessResult(com.framework.lib.net.model.IRequest request, com.framework.lib.net.model.IResponse response) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.RButton) {
            String path = FilePathConst.getCompressImageCachePath() + File.separator + System.currentTimeMillis() + ".png";
            if (mCanvasView.save(path, false, 0)) {
                if (mAddWater) {
                    ImageUtils.addWaterRemark(path, "water_remark_icon.png",
                            getResources().getDimensionPixelSize(R.dimen.x24), android.graphics.Color.YELLOW, android.graphics.Color.BLACK);
                }
                Intent data = new Intent();
                data.putExtra("result_path", path);
                setResult(RESULT_OK, data);
            }
        }
        finish();
    }
}
