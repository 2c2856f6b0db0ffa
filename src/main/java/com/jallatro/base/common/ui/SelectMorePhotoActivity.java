package com.jallatro.base.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.permission.PermissionCode;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.util.ImageUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.adapter.SelectPhotoAdapter;
import com.jallatro.base.common.adapter.SelectPhotoPopAdapter;
import com.jallatro.base.common.model.SelectImgVo;
import com.jallatro.base.common.model.SelectPhotoPopVo;
import com.jallatro.base.common.view.CustomSelectPhotoPopWindow;
import com.jallatro.base.config.route.BaseRoutes;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择多张图片: the phone's photos (newest first), by folder, of which up to a number can be
 * chosen. The result carries the chosen photos, compressed (and watermarked when asked), under
 * "select_iv_list".
 */
@Route(name = "选择图片", path = BaseRoutes.Common.SELECT_MORE_PHOTO)
public class SelectMorePhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int SELECT_CODE = 0x6666;
    public static final String EXTRA_MAX_COUNT = "max_count";
    public static final String EXTRA_ADD_WATER_MARK = "add_water_mark";
    public static final String EXTRA_IS_EDITABLE = "is_editable";
    public static final String RESULT_LIST = "select_iv_list";

    private int mMaxCount = 9;
    private boolean mAddWaterMark;
    private final List<SelectImgVo> mAllPhotos = new ArrayList<>();
    private final List<SelectImgVo> mShownPhotos = new ArrayList<>();
    private final List<SelectPhotoPopVo> mDirs = new ArrayList<>();
    private SelectPhotoAdapter mAdapter;
    private Button mConfirm;
    private TextView mDirName;
    private CustomSelectPhotoPopWindow mDirWindow;

    public static void navigation(Activity context, int maxCount, boolean isAddWaterMark, boolean isEditable) {
        navigation(context, maxCount, isAddWaterMark, isEditable, SELECT_CODE);
    }

    public static void navigation(Activity context, int maxCount, boolean isAddWaterMark, boolean isEditable, int requestCode) {
        ARouter.getInstance().build(BaseRoutes.Common.SELECT_MORE_PHOTO)
                .withInt(EXTRA_MAX_COUNT, maxCount)
                .withBoolean(EXTRA_ADD_WATER_MARK, isAddWaterMark)
                .withBoolean(EXTRA_IS_EDITABLE, isEditable)
                .navigation(context, requestCode);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_select_more_photo;
    }

    @Override
    protected void initBundles(Bundle extras) {
        if (extras != null) {
            mMaxCount = extras.getInt(EXTRA_MAX_COUNT, mMaxCount);
            mAddWaterMark = extras.getBoolean(EXTRA_ADD_WATER_MARK, false);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.select_photo_title);
        mConfirm = (Button) findViewById(R.id.RButton);
        mConfirm.setVisibility(View.VISIBLE);
        mDirName = (TextView) findViewById(R.id.photo_dir_name);
        GridView grid = (GridView) findViewById(R.id.photo_grid);
        mAdapter = new SelectPhotoAdapter(this, mShownPhotos, R.layout.item_select_photo);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        updateConfirm();
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mDirName.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        PermissionUtils.permission(PermissionCode.Group.STORAGE).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                loadPhotos();
            }

            @Override
            public void onDenied() {
                setResult(RESULT_CANCELED);
                finish();
            }
        }).request();
    }

    private void loadPhotos() {
        mAllPhotos.clear();
        mDirs.clear();
        Map<String, SelectPhotoPopVo> dirs = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        continue;
                    }
                    SelectImgVo photo = new SelectImgVo();
                    photo.path = path;
                    mAllPhotos.add(photo);
                    String dir = new File(path).getParent();
                    SelectPhotoPopVo dirVo = dirs.get(dir);
                    if (dirVo == null) {
                        dirVo = new SelectPhotoPopVo();
                        dirVo.path = path;
                        dirVo.dirName = new File(dir).getName();
                        dirVo.count = "0";
                        dirs.put(dir, dirVo);
                    }
                    dirVo.count = String.valueOf(Integer.parseInt(dirVo.count) + 1);
                }
            } finally {
                cursor.close();
            }
        }
        SelectPhotoPopVo all = new SelectPhotoPopVo();
        all.dirName = getString(R.string.select_photo_all);
        all.count = String.valueOf(mAllPhotos.size());
        all.path = mAllPhotos.isEmpty() ? null : mAllPhotos.get(0).path;
        mDirs.add(all);
        mDirs.addAll(dirs.values());
        showDir(all);
    }

    private void showDir(SelectPhotoPopVo dir) {
        mShownPhotos.clear();
        boolean all = mDirs.indexOf(dir) == 0;
        for (SelectImgVo photo : mAllPhotos) {
            if (all || new File(photo.path).getParent().equals(new File(dir.path).getParent())) {
                mShownPhotos.add(photo);
            }
        }
        mDirName.setText(dir.dirName);
        mAdapter.notifyDataSetChanged();
    }

    private List<String> chosen() {
        List<String> chosen = new ArrayList<>();
        for (SelectImgVo photo : mAllPhotos) {
            if (photo.isSelect) {
                chosen.add(photo.path);
            }
        }
        return chosen;
    }

    private void updateConfirm() {
        int count = chosen().size();
        mConfirm.setText(getString(R.string.select_photo_confirm, count, mMaxCount));
        mConfirm.setEnabled(count > 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectImgVo photo = mShownPhotos.get(position);
        if (!photo.isSelect && chosen().size() >= mMaxCount) {
            show(getString(R.string.select_photo_max, mMaxCount));
            return;
        }
        photo.isSelect = !photo.isSelect;
        mAdapter.notifyDataSetChanged();
        updateConfirm();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LButton) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.RButton) {
            ArrayList<String> result = new ArrayList<>();
            for (String path : chosen()) {
                String compressed = ImageUtils.compressImage(path);
                if (TextUtils.isEmpty(compressed)) {
                    continue;
                }
                if (mAddWaterMark) {
                    ImageUtils.addWaterRemark(compressed, "water_remark_icon.png", findDimension(R.dimen.x18),
                            findColor(R.color.watermark_txt), findColor(R.color.watermark_bg));
                }
                result.add(compressed);
            }
            Intent data = new Intent();
            data.putStringArrayListExtra(RESULT_LIST, result);
            setResult(RESULT_OK, data);
            finish();
        } else if (v.getId() == R.id.photo_dir_name) {
            SelectPhotoPopAdapter adapter = new SelectPhotoPopAdapter(this, mDirs, R.layout.item_select_photo_dir);
            mDirWindow = new CustomSelectPhotoPopWindow(this, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mDirWindow.dismiss();
                    showDir(mDirs.get(position));
                }
            }, adapter);
            mDirWindow.showAtLocation(v, android.view.Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
    }
}
