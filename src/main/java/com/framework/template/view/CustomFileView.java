/*
 * Renders an attachment field as a list of file rows in mFileLayout, each row tagged with its
 * FileInfo. When writable, a choose button opens a camera, album or file-list picker, limited to
 * the slots left under getContentLengthLimit(). Picked files arrive through
 * callBackFromActivityResult or onChooseClick, and each passes through addFileView.
 * shouldUploadNums counts rows whose path is local. While it is above zero the view reports
 * shouldUploadFile, offers one local path through getRequestData, and callBackFromNetResponse
 * swaps that path for the returned id. getInputDataForSave writes every tagged row into a JSON
 * array.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.lib.util.FileUtils;
import com.framework.lib.util.T;
import com.framework.lib.util.UriUtils;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataM;
import com.framework.template.model.other.FileInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueD;
import com.framework.template.model.value.AttrValueJ;
import com.framework.template.popup.FileListWindow;
import com.framework.template.theme.TemplateTheme;
import com.framework.view.dialog.SelectPicTypePopupWindow;
import com.framework.view.dialog.listener.OnSelectPicTypeListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件
 */
public class CustomFileView extends ChildLinearLayout implements BaseActOperViewListener, OnChoosedListener {
    /**
     * Created lazily by the first addFileView call; while it is null, getAllFileNums reports 0.
     */
    private LinearLayout mFileLayout;
    /**
     * Counts rows whose path is local: it goes up in addFileView and down on delete and on each
     * upload response.
     */
    private int shouldUploadNums;
    /**
     * Built on the first click and reused, so it keeps the camera and album flags read at that
     * first click.
     */
    private SelectPicTypePopupWindow mPopupWindow;

    public CustomFileView(Context context, TemplateTheme theme, TemplateViewInfo info) {
        super(context, theme, info);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo info) {
        // Without a title nothing is built and the view is not registered for callbacks.
        if (info == null || info.title == null) {
            return;
        }
        LinearLayout linearLayout = null;
        // Writable fields stack vertically: a header row with the title and the choose button,
        // then the file list below.
        if (isWritable()) {
            setOrientation(LinearLayout.VERTICAL);
            linearLayout = createNewLinearLayout(this, 0, Gravity.CENTER_VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            linearLayout.setPadding((int) theme.getLargeMarginSize(), 0, 0, (int) theme.getUpDownMarginSize());
            createTitleTvDefault(linearLayout);
            setPadding(0, (int) theme.getUpDownMarginSize(), 0, 0);
        } else {
            // Read-only fields place the title beside the file list.
            setOrientation(LinearLayout.HORIZONTAL);
            createTitleTvDefault(this);
        }
        if (isWritable()) {
            final LinearLayout contentLayout = createNewLinearLayout(linearLayout, 0, Gravity.CENTER_VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            TextView chooseTv = new TextView(getContext());
            chooseTv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            chooseTv.setEnabled(true);
            chooseTv.setOnTouchListener(null);
            chooseTv.setBackgroundResource(R.drawable.img_upload_file_tp);
            chooseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Free slots are the limit minus the current rows, e.g. a limit of 5 with 3
                    // rows leaves 2, and that count is recomputed for each picker call.
                    if (getContentLengthLimit() - getAllFileNums() > 0) {
                        // Both sources default to enabled; only an InitDataM that explicitly turns
                        // one off disables it, and the cast assumes initData is an InitDataM.
                        boolean needCamera = (getViewData().initData != null && !((InitDataM) getViewData().initData).needCamera) ? false : true;
                        boolean needAlbum = (getViewData().initData != null && !((InitDataM) getViewData().initData).needAlbum) ? false : true;
                        // With camera and album both disabled, the popup is skipped and the file
                        // list window opens directly.
                        if (needCamera || needAlbum) {
                            if (mPopupWindow == null) {
                                mPopupWindow = new SelectPicTypePopupWindow(getContext(), new OnSelectPicTypeListener() {
                                    @Override
                                    public void camera() {
                                        getTheme().getGoPageInterface().goIntoCameraActivity((Activity) getContext(), getRequestCode());
                                    }

                                    @Override
                                    public void album() {
                                        getTheme().getGoPageInterface().goIntoSelectMorePhotoActivity((Activity) getContext(), getContentLengthLimit() - getAllFileNums(), getRequestCode());
                                    }

                                    @Override
                                    public void file() {
                                        FileListWindow localWindow = new FileListWindow(getContext(), CustomFileView.this, getTitle(), getViewData(), getContentLengthLimit() - getAllFileNums());
                                        localWindow.show();
                                    }
                                }, needCamera, needAlbum, true);
                            }
                            mPopupWindow.show();
                        } else {
                            FileListWindow localWindow = new FileListWindow(getContext(), CustomFileView.this, getTitle(), getViewData(), getContentLengthLimit() - getAllFileNums());
                            localWindow.show();
                        }
                    } else {
                        // Shown when no slots are left.
                        T.show(getContext(), "最多选择" + getContentLengthLimit() + "个文件");
                    }
                }
            });
            contentLayout.addView(chooseTv);
            // Only writable fields listen for activity and upload results.
            ActOperViewListenerManager.addListener(this);
        }
        // Each file in a saved AttrValueJ becomes a row, and a local path among them counts as
        // pending upload.
        if (info.attrValue != null && info.attrValue instanceof AttrValueJ) {
            AttrValueJ jValue = (AttrValueJ) info.attrValue;
            final ArrayList<FileInfo> list = jValue.files;
            if (list.size() > 0) {
                for (FileInfo item : list) {
                    addFileView(item);
                }
            }
        }
    }

    private void addFileView(FileInfo item) {
        final int leftRightMargin = (int)getTheme().getSmallMarginSize();
        final int largeMarginSize = (int) getTheme().getLargeMarginSize();
        // A local path means the file still has to be uploaded.
        if (FileUtils.isLocalFile(item.path)) {
            shouldUploadNums++;
        }
        // The first file creates the list container; in writable mode a divider is placed above it
        // first.
        if (mFileLayout == null) {
            if (isWritable()) {
                createHorizontalLine(this);
            }
            mFileLayout = new LinearLayout(getContext());
            mFileLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mFileLayout.setOrientation(LinearLayout.VERTICAL);
            addView(mFileLayout);
        }
        LinearLayout outSideLayout = new LinearLayout(getContext());
        outSideLayout.setMinimumHeight(getTheme().getSize(R.dimen.x88));
        // Show model 2 uses full-width white rows; other models use grey rows spaced by half the
        // small margin.
        if (2 == getTheme().getShowModel()) {
            outSideLayout.setBackgroundColor(getTheme().getColor(R.color.white));
            outSideLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            LinearLayout.LayoutParams outSideParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            outSideParam.bottomMargin = leftRightMargin / 2;
            outSideLayout.setLayoutParams(outSideParam);
            outSideLayout.setBackgroundColor(getTheme().getColor(R.color.common_bg2));
        }
        // The tag carries the FileInfo that the click handler, the delete button, save and upload
        // all read back.
        outSideLayout.setTag(item);
        outSideLayout.setOrientation(LinearLayout.HORIZONTAL);
        outSideLayout.setGravity(Gravity.CENTER_VERTICAL);
        outSideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FileInfo info = (FileInfo) v.getTag();
                try {
                    // Pictures open in the image viewer, other local files go through ACTION_VIEW
                    // with a MIME type taken from showType, and remote files go to the preview
                    // page.
                    if ("picture".equals(info.logicType)) {
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(info.path);
                        getTheme().getGoPageInterface().goIntoImageViewerActivity((Activity) getContext(), paths, false, getRequestCode());
                    } else if (FileUtils.isLocalFile(info.path)) {
                        Intent in = new Intent();
                        String mineType = FileUtils.getMIMEType(info.showType);
                        // NEW_TASK lets startActivity run from a context that may not be an
                        // Activity.
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.setAction(Intent.ACTION_VIEW);
                        in.setDataAndType(UriUtils.getUriForFile(new File(info.path)), mineType);
                        // From API 24 on, the receiving app also gets read access to the URI built
                        // by UriUtils.
                        if (Build.VERSION.SDK_INT >= 24) {
                            in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        getContext().startActivity(in);
                    } else {
                        getTheme().getGoPageInterface().goIntoPreviewFileActivity((Activity) getContext(), info);
                    }
                } catch (Exception e) {
                    // Any failure, such as no app able to open the type, ends in a toast rather
                    // than a crash.
                    e.printStackTrace();
                    T.show(v.getContext(), "打开文件失败");
                }

            }
        });
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (2 == getTheme().getShowModel()) {
            if(isWritable()){
                imgParams.leftMargin = largeMarginSize;
            }
        } else if (1 == getTheme().getShowModel()) {
            imgParams.leftMargin = leftRightMargin / 2;
        }
        imgParams.rightMargin = leftRightMargin;
        imageView.setLayoutParams(imgParams);
        // The icon is chosen by logicType, with a generic icon for any other value.
        if ("doc".equals(item.logicType)) {
            imageView.setImageResource(R.drawable.img_file_word_60);
        } else if ("xls".equals(item.logicType)) {
            imageView.setImageResource(R.drawable.img_file_excel_60);
        } else if ("ppt".equals(item.logicType)) {
            imageView.setImageResource(R.drawable.img_file_ppt_60);
        } else if ("pdf".equals(item.logicType)) {
            imageView.setImageResource(R.drawable.img_file_pdf_60);
        } else if ("txt".equals(item.logicType)) {
            imageView.setImageResource(R.drawable.img_file_txt_60);
        } else if ("picture".equals(item.logicType)) {
            imageView.setImageResource(R.drawable.img_file_image_60);
        } else {
            imageView.setImageResource(R.drawable.img_file_other_60);
        }
        outSideLayout.addView(imageView);
        RelativeLayout midLayout = new RelativeLayout(getContext());
        midLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        outSideLayout.addView(midLayout);
        // Read before this row is added, so it equals the number of existing rows; a divider is
        // drawn above every row except the first.
        final int index = getAllFileNums();
        if (index > 0) {
            createHorizontalLine(midLayout);
        }
        TextView nTv = new TextView(getContext());
        // The id lets the size text be placed below the name through RelativeLayout.BELOW.
        nTv.setId(R.id.template_file_name);
        RelativeLayout.LayoutParams nParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        nParams.bottomMargin = leftRightMargin / 2;
        nParams.topMargin = leftRightMargin / 2;
        nTv.setLayoutParams(nParams);
        // Name and size use 3/4 and 11/16 of the title size, e.g. a 32px title gives 24px and
        // 22px.
        nTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTheme().getTitleSize() * 3 / 4);
        nTv.setTextColor(getTheme().getContentColor());
        nTv.setText(item.name);
        midLayout.addView(nTv);
        TextView nsTv = new TextView(getContext());
        RelativeLayout.LayoutParams nsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        nsParams.addRule(RelativeLayout.BELOW,R.id.template_file_name);
        nsParams.bottomMargin = leftRightMargin / 2;
        nsTv.setLayoutParams(nsParams);
        nsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTheme().getTitleSize() * 11 / 16);
        nsTv.setTextColor(getTheme().getHintContentColor());
        nsTv.setText(FileInfo.showSize(item.size));
        midLayout.addView(nsTv);
        if (isWritable()){
            ImageView delImg = new ImageView(getContext());
            delImg.setPadding(0,0,largeMarginSize,0);
            RelativeLayout.LayoutParams delImgParame = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            delImgParame.addRule(RelativeLayout.CENTER_VERTICAL);
            delImgParame.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            delImg.setLayoutParams(delImgParame);
            delImg.setImageResource(R.drawable.btn_close_small_red);
            delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button sits in midLayout, which sits in the tagged row, so two getParent
                    // hops reach the row to remove.
                    View view = (View) v.getParent().getParent();
                    FileInfo ft = (FileInfo)view.getTag();
                    // Only local files were counted, so only they lower the pending count.
                    if(FileUtils.isLocalFile(ft.path))
                        shouldUploadNums --;
                    mFileLayout.removeView(view);
                }
            });
            midLayout.addView(delImg);
        }
        mFileLayout.addView(outSideLayout);
    }

    private int getAllFileNums() {
        return mFileLayout != null ? mFileLayout.getChildCount() : 0;
    }

    @Override
    protected String checkUserInputData(String s) {
        // While local files still await upload, the incoming string is discarded and "" is
        // returned without the required check.
        if (shouldUploadNums > 0){
            s = "";
        } else {
            if (TextUtils.isEmpty(s)) {
                if (isRequired()) {
                    T.show(getContext(), getMarkedWords());
                    return null;
                } else {
                    return "";
                }
            }
        }
        return s;
    }

    @Override
    public String getInputDataForSave() {
        // With no container or no rows the field saves "".
        if (mFileLayout != null) {
            final int count = mFileLayout.getChildCount();
            if (count > 0) {
                try {
                    JSONArray arr = new JSONArray();
                    for (int i = 0; i < count; i++) {
                        final View view = mFileLayout.getChildAt(i);
                        final FileInfo itemInfo = (FileInfo)view.getTag();
                        // Only tagged rows are written, each with the keys fileName, filePath,
                        // fileSize and fileType.
                        if (itemInfo != null) {
                            JSONObject obj = new JSONObject();
                            obj.put("fileName", itemInfo.name);
                            obj.put("filePath", itemInfo.path);
                            obj.put("fileSize", itemInfo.size);
                            obj.put("fileType", itemInfo.showType);
                            arr.put(obj);
                        }
                    }
                    return arr.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    @Override
    public void callBackFromActivityResult(int requestCode, AttrValue localResult) {
        // Camera and album results arrive as AttrValueD whose ids are file paths; paths that don't
        // exist are skipped, and every one kept is typed as a picture.
        if (getRequestCode() == requestCode && localResult != null && localResult instanceof AttrValueD) {
            AttrValueD dValue = (AttrValueD) localResult;
            if (dValue.ids != null && dValue.ids.size() > 0) {
                for (String path : dValue.ids) {
                    File file = new File(path);
                    if (file.exists()) {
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

    @Override
    public void callBackFromNetResponse(int requestCode, AttrValue netResult) {
        // A response is paired with the first row that still has a local path, the same row
        // getRequestData offered. Replacing its path with ids.get(0) makes it non-local, so each
        // round uploads one file and the next call moves on to the next local row.
        if (getRequestCode() == requestCode && netResult != null) {
            AttrValueD dValue = (AttrValueD) netResult;
            if (dValue.ids != null) {
                for (int i = 0; i < mFileLayout.getChildCount(); i++) {
                    LinearLayout layout = (LinearLayout) mFileLayout.getChildAt(i);
                    if (layout.getTag() != null) {
                        FileInfo file = (FileInfo) layout.getTag();
                        if (FileUtils.isLocalFile(file.path)){
                            shouldUploadNums --;
                            file.path = dValue.ids.get(0);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getRequestType() {
        return "file";
    }

    @Override
    public Object getRequestData() {
        String filePath = null;
        // Returns the first local path in row order, or null when none is left.
        for (int i = 0; i < mFileLayout.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) mFileLayout.getChildAt(i);
            if (layout.getTag() != null) {
                FileInfo file = (FileInfo) layout.getTag();
                if (FileUtils.isLocalFile(file.path)){
                    filePath = file.path;
                    break;
                }
            }
        }
        return filePath;
    }

    @Override
    public boolean shouldUploadFile() {
        return shouldUploadNums > 0;
    }

    @Override
    public TemplateViewInfo getTemplateData() {
        return getViewData();
    }

    @Override
    public void onChooseClick(AttrValue value) {
        // Results from FileListWindow arrive here through OnChoosedListener, and each file becomes
        // a row.
        if (value != null && value instanceof AttrValueJ) {
            AttrValueJ jValue = (AttrValueJ) value;
            final ArrayList<FileInfo> list = jValue.files;
            if (list != null && list.size() > 0) {
                for (FileInfo item : list) {
                    addFileView(item);
                }
            }
        }
    }
}
