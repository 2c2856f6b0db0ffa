/*
 * Lets a form field collect attachments up to getContentLengthLimit. A tap opens a chooser for
 * camera, album or the file list, sized to the remaining slots. Camera and album results come back
 * through callBackFromActivityResult, and each existing file is added as a "picture" FileInfo
 * through addFileView. Tapping an attachment opens pictures in the image viewer, shows local files
 * of other types with the system viewer, and sends remote files to PreviewFileActivity. The path
 * set through setImageRelativePath is passed to the image viewer.
 */
package com.jallatro.base.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.framework.form.base.BaseFileFormView;
import com.framework.form.model.FileInfo;
import com.framework.form.window.FileListWindow;
import com.framework.lib.util.FileUtils;
import com.framework.lib.util.T;
import com.framework.lib.util.UriUtils;
import com.framework.router.launcher.ARouter;
import com.framework.view.dialog.SelectPicTypePopupWindow;
import com.framework.view.dialog.listener.OnSelectPicTypeListener;
import com.jallatro.base.common.ui.CameraActivity;
import com.jallatro.base.common.ui.PreviewFileActivity;
import com.jallatro.base.common.ui.SelectMorePhotoActivity;

import java.io.File;
import java.util.ArrayList;

public class FileFormView extends BaseFileFormView {
   /**
    * Optional relative path for the image viewer; while it is null or empty, no
    * "other_relative_path" extra is sent.
    */
   private String url;
    public FileFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        // Remaining slots are limit minus attached files. For example, with a limit of 9 and 3
        // files, 6 remain and the album may pick up to 6; with 0 left, only a toast is shown.
        if (getContentLengthLimit() - getAllFileNums() > 0) {
            // The chooser is created once and reused. Its callbacks compute the remaining count
            // each time they run, so the count stays current.
            if (mPopupWindow == null) {
                mPopupWindow = new SelectPicTypePopupWindow(getContext(), new OnSelectPicTypeListener() {
                    @Override
                    public void camera() {
                        // The cast to Activity requires this view to be inflated with an Activity
                        // context, since results must come back through onActivityResult.
                        CameraActivity.navigation((Activity) getContext(), true, false, getRequestCode());
                    }

                    @Override
                    public void album() {
                        SelectMorePhotoActivity.navigation((Activity) getContext(), getContentLengthLimit() - getAllFileNums(), true, false, getRequestCode());
                    }

                    @Override
                    public void file() {
                        FileListWindow  window = new FileListWindow(getContext(),FileFormView.this,"文件",getContentLengthLimit() - getAllFileNums());
                        window.show();
                    }

                }, true, true, true);
            }
            mPopupWindow.show();
        } else {
            T.show(getContext(), "最多选择" + getContentLengthLimit() + "个文件");
        }
    }

    public void setImageRelativePath(String path){
        url = path;
    }

    @Override
    protected void chooseFile(View v) {
        // Each attachment view carries its FileInfo as its tag, and taps on views without a tag
        // are ignored.
        if (v.getTag() != null) {
            FileInfo info = (FileInfo) v.getTag();
            try {
                if("picture".equals(info.logicType)) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(info.path);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("image_list_path", list);
                    if(!TextUtils.isEmpty(url)){
                        bundle.putString("other_relative_path",url);
                    }
                    ARouter.getInstance().build("/base/common/activity/image_viewer")
                            .with(bundle)
                            .navigation(getContext());
                }else {

                    // The MIME type comes from showType. On API 24 and later, reading a content
                    // URI from another app needs the read-grant flag, so it is added there.
                    if(FileUtils.isLocalFile(info.path)){
                        Intent in = new Intent();
                        String mineType = FileUtils.getMIMEType(info.showType);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.setAction(Intent.ACTION_VIEW);
                        in.setDataAndType(UriUtils.getUriForFile(new File(info.path)), mineType);
                         if (Build.VERSION.SDK_INT >= 24) {
                             in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                         }
                        getContext().startActivity(in);
                    }else{
                        // Copies the framework FileInfo into the app's own model FileInfo, the
                        // type PreviewFileActivity.navigation takes.
                        com.jallatro.base.common.model.FileInfo fileInfo = new com.jallatro.base.common.model.FileInfo();
                        fileInfo.name = info.name;
                        fileInfo.path = info.path;
                        fileInfo.size = info.size;
                        fileInfo.logicType = info.logicType;
                        fileInfo.showType = info.showType;
                        PreviewFileActivity.navigation(getContext(), fileInfo);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                T.show(v.getContext(), "打开文件失败");
            }
        }
    }

    @Override
    public void callBackFromActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && data != null && data.getExtras() != null) {
            if (getRequestCode() == requestCode) {
                // The album returns its choices as "select_iv_list". When that list is missing or
                // empty, the single "IMAGE_PATH" extra from the camera is used instead.
                ArrayList<String> pathList = data.getStringArrayListExtra("select_iv_list");
                if(null==pathList||pathList.size()<=0){
                    pathList = new ArrayList<>(1);
                    String path = data.getExtras().getString("IMAGE_PATH");
                    if (!TextUtils.isEmpty(path)) {
                        pathList.add(path);
                    }
                }
                if(!pathList.isEmpty()) {
                    for(String path :pathList){
                        File file = new File(path);
                        // Paths whose file does not exist are skipped. Every added file is tagged
                        // "picture", so a later tap opens it in the image viewer.
                        if(file.exists()){
                            FileInfo item = new FileInfo();
                            item.name = file.getName();
                            item.size = file.length();
                            item.path = path;
                            item.showType = FileUtils.getFileTypeString(path);
                            item.logicType = "picture";
                            addFileView(item);
                        }

                    }
                }
            }
        }
    }

}
