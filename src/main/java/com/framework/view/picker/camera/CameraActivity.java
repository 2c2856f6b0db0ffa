/*
 * Launches the system camera with its output aimed at a fixed file under the share root, then
 * turns the captured image into a result path for the caller. When the camera returns, a
 * main-thread Handler polls until that file exists and is non-empty, then hands the path to an
 * io-thread pipeline. That pipeline either starts the system crop action writing to a temporary
 * JPEG, or copies and compresses the image into the compressed-image cache. It then opens the
 * image editor, or optionally stamps a watermark and returns the path under EXTRA_IMAGE_PATH.
 * Options come from the launch bundle and are saved across recreation; denial, cancellation or
 * exhausted polling all end with RESULT_CANCELED.
 */
package com.framework.view.picker.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.framework.lib.activity.BaseFrameworkActivity;
import com.framework.lib.consts.FilePathConst;
import com.framework.lib.log.Logger;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.permission.PermissionCode;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.util.FileUtils;
import com.framework.lib.util.ImageUtils;
import com.framework.lib.util.UriUtils;
import com.framework.view.R;
import com.framework.view.iv.edit.BaseEditImageActivity;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 调用系统相机拍照，可选裁剪、编辑和添加水印
 */
public class CameraActivity extends BaseFrameworkActivity {
    /**
     * 拍照返回码
     */
    public static final int CAMERA_CODE = 0x9999;
    /**
     * Launch-bundle keys read in initBundles; onSaveInstanceState reuses the same keys, so
     * restored state is read back the same way.
     */
    public static final String KEY_REQUEST_CODE = "requestCode";
    public static final String KEY_ADD_WATER_MARK = "add_water_mark";
    public static final String KEY_IS_EDITABLE = "is_editable";
    public static final String NEED_MODIFY_TXT = "need_modify_txt";
    public static final String KEY_IS_CROP = "is_crop";
    /**
     * Request code for the crop activity, matched in onActivityResult to collect the file at
     * TMP_FILE_PATH.
     */
    public static final int CROP_CODE = 0x8888;
    /**
     * Result extra that carries the final image path back to the caller in every success branch.
     */
    public static final String EXTRA_IMAGE_PATH = "IMAGE_PATH";
    private static final String TAG = "PickImageActivity";
    private static final String KEY_IMAGE_FILE = "imageFile";
    public static final String EXTRA_OUTPUT_X = "OUTPUT_X";
    public static final String EXTRA_OUTPUT_Y = "OUTPUT_Y";
    /**
     * Used both to launch the camera and to recognise its result in onActivityResult; set to
     * CAMERA_CODE only when no launch bundle is given.
     */
    private int mRequestCode;
    /**
     * File name the camera writes into under the share root; a bitmap taken from the camera
     * intent's "data" extra is saved under the same name.
     */
    private String mSrcFileName = "tmp.png";
    /**
     * Set in goIntoSystemCamera and kept across recreation under KEY_IMAGE_FILE; when non-null,
     * the camera result is read from this path instead of from the returned intent.
     */
    private File mSrcFile;
    private boolean isAddWaterMark = false;
    private boolean isEditAble = false; // 是否进入多功能编辑
    private String mNeedModifyTxt;
    private boolean isCrop = false;
    /**
     * Crop output size in pixels; both stay 0 when the launch bundle omits their keys.
     */
    private int outputX;
    private int outputY;
    /**
     * Fixed crop destination; the crop branch of onActivityResult moves it into the cache under a
     * timestamped name.
     */
    private final String TMP_FILE_PATH = FilePathConst.getShareRootPath() + File.separator + "tmp.jpg";
    /**
     * The camera's result intent, kept so that if polling the output file gives up, the handler
     * can fall back to the Uri or bitmap it carries.
     */
    private Intent mTakeAfterIntent;

    /**
     * Retry counter shared by every message kind and never reset; with a 50 ms delay, 100 tries
     * give about five seconds of waiting.
     */
    private int mCurTime = 0;
    private final int MAX_TIMES = 100;

    // msg.what: 0 = 返回的 Uri，1 = 返回的 Bitmap，2 = 拍照输出文件路径；文件未写完时延时重试
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("CheckResult")
        @Override
        public void handleMessage(Message msg) {
            // For what 1 the Bitmap is written to the share-root file first; for 0 and 2 the path
            // must already name a non-empty file, otherwise the same message is posted again.
            String imagePath = null;
            if (msg.what != 0 && msg.what != 2) {
                imagePath = FilePathConst.getShareRootPath() + File.separator + mSrcFileName;
                Bitmap bitmap = (Bitmap) msg.obj;
                ImageUtils.createFileByBitmap(imagePath, bitmap);
            } else {
                if (msg.what == 0) {
                    imagePath = getPath((Uri) msg.obj);
                } else {
                    imagePath = (String) msg.obj;
                }

                File newFile = new File(imagePath);
                // Example: the camera is still flushing and the file has length 0, so mCurTime
                // goes to 1 and a retry is posted; after 100 attempts, what 2 falls back to
                // otherMethod with the saved camera intent and what 0 cancels.
                if (!newFile.exists() || newFile.length() <= 0) {
                    mCurTime++;
                    if (mCurTime < MAX_TIMES) {
                        // obtainMessage builds a fresh Message with the same what and obj, because
                        // the Looper recycles the message being handled once handleMessage
                        // returns.
                        mHandler.sendMessageDelayed(obtainMessage(msg.what, msg.obj), 50);
                        return;
                    } else {
                        if (msg.what == 2) {
                            otherMethod(mTakeAfterIntent);
                        } else {
                            finishActivity();
                        }
                        return;
                    }
                }
            }

            // Copying, compressing and watermarking happen on an io thread, off the main thread;
            // the follow-up activity start and finish are issued from that thread too.
            Observable.just(imagePath).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String imagePath) throws Exception {
                            File cameraFile = new File(imagePath);
                            if (isCrop) {
                                if (cameraFile.exists()) {
                                    // mUri is the crop's output target, so the cropped image lands
                                    // at TMP_FILE_PATH.
                                    mUri = Uri.fromFile(new File(TMP_FILE_PATH));
                                    Intent intent = new Intent("com.android.camera.action.CROP");
                                    intent.putExtra("noFaceDetection", true);
                                    // The source is passed through UriUtils.getUriForFile, and on
                                    // API 24 and above read and write grants are added so the crop
                                    // app can open it.
                                    intent.setDataAndType(UriUtils.getUriForFile(cameraFile), "image/*");
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    }
                                    intent.putExtra("crop", "true");
                                    // A 1:1 aspect ratio gives a square crop scaled to outputX by
                                    // outputY.
                                    intent.putExtra("aspectX", 1);
                                    intent.putExtra("aspectY", 1);
                                    intent.putExtra("outputX", outputX);
                                    intent.putExtra("outputY", outputY);
                                    // With return-data false the crop writes to EXTRA_OUTPUT
                                    // instead of returning a bitmap in the intent, which is what
                                    // the CROP_CODE branch expects.
                                    intent.putExtra("return-data", false);
                                    // 这里指定了图片路径
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                                    startActivityForResult(intent, CROP_CODE);
                                } else {
                                    finishActivity();
                                }
                            } else {
                                // The copy gets a millisecond-timestamp name such as <millis>.png
                                // in the compressed-image cache, so repeated captures do not
                                // overwrite each other.
                                File destFile = new File(FilePathConst.getCompressImageCachePath(),
                                        System.currentTimeMillis() + ".png");
                                FileUtils.copyFile(cameraFile, destFile);
                                // The source is deleted only when it is the camera output file
                                // mSrcFile; a file resolved from some other Uri is left in place.
                                if (mSrcFile != null && mSrcFile.getAbsolutePath().equals(cameraFile.getAbsolutePath())) {
                                    FileUtils.deleteFile(cameraFile);
                                }
                                // The compressed path is used for every later step, including the
                                // editor extra and the result.
                                String newPath = ImageUtils.compressImage(destFile.getAbsolutePath());
                                if (isEditAble) {
                                    Intent in = new Intent(BaseEditImageActivity.EDIT_IMAGE_INTENT);
                                    in.putExtra("image_path", newPath);
                                    in.putExtra("is_add_water", isAddWaterMark);
                                    // Request code 30583 is matched in onActivityResult, where the
                                    // editor's "result_path" extra becomes the returned image
                                    // path.
                                    startActivityForResult(in, 30583);
                                } else {
                                    if (isAddWaterMark) {
                                        // The watermark call is skipped when compression returned
                                        // an empty path; either way newPath is what goes back to
                                        // the caller.
                                        if (!TextUtils.isEmpty(newPath)) {
                                            ImageUtils.addWaterRemark(newPath, "water_remark_icon.png",
                                                    findDimension(R.dimen.x24), Color.YELLOW, Color.BLACK);
                                        }
                                    }
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra(EXTRA_IMAGE_PATH, newPath);
                                    Logger.d(TAG, "newPath:" + newPath);
                                    setResult(RESULT_OK, resultIntent);
                                    finish();
                                }
                            }
                        }
                    });
        }
    };
    /**
     * Crop output Uri, assigned on the io thread just before the crop activity starts.
     */
    private Uri mUri;

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    @Override
    protected int bindLayoutId() {
        return 0;
    }

    @Override
    protected void initBundles(Bundle bundle) {
        // Each option is taken only when its key is present, so absent keys keep the field
        // defaults; a null bundle only sets the request code.
        if (bundle != null) {
            // getInt returns 0 when the key is missing, so a bundle without it gives request code
            // 0.
            mRequestCode = bundle.getInt(KEY_REQUEST_CODE);
            if (bundle.containsKey(KEY_ADD_WATER_MARK)) {
                this.isAddWaterMark = bundle.getBoolean(KEY_ADD_WATER_MARK);
            }
            if (bundle.containsKey(KEY_IS_EDITABLE)) {
                this.isEditAble = bundle.getBoolean(KEY_IS_EDITABLE, false);
            }
            if (bundle.containsKey(NEED_MODIFY_TXT)) {
                this.mNeedModifyTxt = bundle.getString(NEED_MODIFY_TXT);
            }
            if (bundle.containsKey(KEY_IS_CROP)) {
                this.isCrop = bundle.getBoolean(KEY_IS_CROP, false);
            }
            if (bundle.containsKey(EXTRA_OUTPUT_X)) {
                this.outputX = bundle.getInt(EXTRA_OUTPUT_X, 300);
            }
            if (bundle.containsKey(EXTRA_OUTPUT_Y)) {
                this.outputY = bundle.getInt(EXTRA_OUTPUT_Y, 300);
            }
        } else {
            mRequestCode = CAMERA_CODE;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // On a fresh start, storage and camera permissions are requested before the camera opens,
        // and denial cancels; after recreation the camera is not relaunched and only state is
        // restored so its pending result can still be handled.
        if (savedInstanceState == null) {
            PermissionUtils.permission(PermissionCode.Group.STORAGE, PermissionCode.Group.CAMERA)
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            goIntoSystemCamera();
                        }

                        @Override
                        public void onDenied() {
                            finishActivity();
                        }
                    })
                    .request();
        } else {
            // Restoring mSrcFile lets the handler poll the same output file the camera was told to
            // write.
            mSrcFile = (File) savedInstanceState.getSerializable(KEY_IMAGE_FILE);
            this.isAddWaterMark = savedInstanceState.getBoolean(KEY_ADD_WATER_MARK);
            this.isEditAble = savedInstanceState.getBoolean(KEY_IS_EDITABLE, false);
            this.mNeedModifyTxt = savedInstanceState.getString(NEED_MODIFY_TXT);
            this.isCrop = savedInstanceState.getBoolean(KEY_IS_CROP, false);
            this.outputX = savedInstanceState.getInt(EXTRA_OUTPUT_X, 300);
            this.outputY = savedInstanceState.getInt(EXTRA_OUTPUT_Y, 300);
        }
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void createLoadingDialog(boolean canCloseable, CharSequence msg) {

    }

    @Override
    protected void setLoadingDialogMessage(CharSequence msg) {

    }

    @Override
    protected void setLoadingDialogCanelable(boolean cancelable) {

    }

    /**
     * Checks for a camera, makes sure the compressed-image cache directory exists because the copy
     * step writes there, then points the camera's output at the share root under mSrcFileName.
     */
    private void goIntoSystemCamera() {
        Intent intent = new Intent();
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            show("该手机无法调用拍照功能");
            finishActivity();
        } else {
            File root = new File(FilePathConst.getCompressImageCachePath());
            if (!root.exists()) {
                try {
                    // A failed or throwing mkdirs is reported as a storage permission problem and
                    // cancels the activity.
                    if (!root.mkdirs()) {
                        show("请授予读写权限并重新操作");
                        finishActivity();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    show("请授予读写权限并重新操作");
                    finishActivity();
                    return;
                }
            }
            File path = new File(FilePathConst.getShareRootPath());
            if (TextUtils.isEmpty(path.getAbsolutePath())) {
                finishActivity();
            } else {
                mSrcFile = new File(path, mSrcFileName);
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("orientation", 0);
                // The camera gets a Uri from UriUtils.getUriForFile rather than the raw path, so
                // it can write to the file.
                Uri uri = UriUtils.getUriForFile(mSrcFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, mRequestCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult requestCode: " + requestCode + " resultCode:" + resultCode);
        // Any result other than RESULT_OK cancels, whether it comes from the camera, the editor or
        // the crop.
        if (RESULT_OK == resultCode) {
            // The camera result is handled after 50 ms via message what 2 polling mSrcFile;
            // without mSrcFile the returned intent is inspected directly.
            if (mRequestCode == requestCode) {
                mTakeAfterIntent = data;
                if (mSrcFile != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = mSrcFile.getAbsolutePath();
                    mHandler.sendMessageDelayed(msg, 50);
                } else {
                    otherMethod(data);
                }

            } else if (30583 == requestCode) {
                if (data != null && data.getExtras() != null) {
                    String newPath = data.getExtras().getString("result_path");
                    if (!TextUtils.isEmpty(newPath)) {
                        Logger.d(TAG, "newPath:" + newPath);
                        // The editor result is returned on this activity's own launch intent with
                        // EXTRA_IMAGE_PATH added.
                        Intent in = getIntent();
                        in.putExtra(CameraActivity.EXTRA_IMAGE_PATH, newPath);
                        setResult(RESULT_OK, in);
                        finish();
                    }
                }
            } else if (requestCode == CROP_CODE) {
                // The crop output is moved to a timestamped .jpg in the cache, and the fixed temp
                // path is then deleted so a later crop does not find a leftover file.
                File outPutFile = new File(TMP_FILE_PATH);
                File newFile = new File(FilePathConst.getCompressImageCachePath() + File.separator + System.currentTimeMillis() + ".jpg");
                FileUtils.moveFile(outPutFile, newFile);
                FileUtils.deleteFile(outPutFile);
                Intent resultIntent = new Intent();
                resultIntent.putExtra(EXTRA_IMAGE_PATH, newFile.getPath());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        } else {
            //如果为返回值为其他情况，那么结束当前页面
            finishActivity();
        }
    }

    /**
     * Prefers the intent's data Uri (what 0, resolved by getPath) over the "data" parcelable (what
     * 1, saved as a bitmap); with neither, or a null intent, the activity cancels.
     */
    private void otherMethod(Intent data) {
        if (data != null) {
            if (data.getData() != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = data.getData();
                mHandler.sendMessageDelayed(msg, 50);
                return;
            }
            Parcelable obj = data.getParcelableExtra("data");
            if (obj != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = obj;
                mHandler.sendMessageDelayed(msg, 50);
                return;
            }
        }
        finishActivity();
    }

    /**
     * First reads the DATA column for the Uri directly; if that throws on KitKat or later, it
     * takes the document id, e.g. "image:42" gives "42", and looks that _ID up in external images.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String path = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                try {
                    String wholeID = DocumentsContract.getDocumentId(uri);
                    // Only ids containing a colon are looked up; the part after the first colon is
                    // used as the row id.
                    if (!TextUtils.isEmpty(wholeID) && wholeID.split(":").length > 1) {
                        String id = wholeID.split(":")[1];

                        String[] column = {MediaStore.Images.Media.DATA};
                        String sel = MediaStore.Images.Media._ID + "=?";

                        cursor = this.getContentResolver().
                                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        column, sel, new String[]{id}, null);
                        int columnIndex = cursor.getColumnIndex(column[0]);

                        if (cursor.moveToFirst()) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // When neither lookup yields a path, the camera output file path is returned instead.
        if (TextUtils.isEmpty(path)) {
            path = mSrcFile.getAbsolutePath();
        }
        return path;
    }


    @Override
    public void onBackPressed() {
        // Back press returns RESULT_CANCELED through the same path as other aborts.
        finishActivity();
    }

    private void finishActivity() {
        // Cancellation sends an empty intent with RESULT_CANCELED and finishes.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves mSrcFile and every option except the request code; initViews reads them back when
        // savedInstanceState is non-null.
        outState.putSerializable(KEY_IMAGE_FILE, mSrcFile);
        outState.putBoolean(KEY_ADD_WATER_MARK, this.isAddWaterMark);
        outState.putBoolean(KEY_IS_EDITABLE, this.isEditAble);
        outState.putString(NEED_MODIFY_TXT, mNeedModifyTxt);
        outState.putBoolean(KEY_IS_CROP, this.isCrop);
        outState.putInt(EXTRA_OUTPUT_X, this.outputX);
        outState.putInt(EXTRA_OUTPUT_Y, this.outputY);
        super.onSaveInstanceState(outState);
    }
}
