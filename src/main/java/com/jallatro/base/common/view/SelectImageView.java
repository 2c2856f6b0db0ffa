/*
 * A deprecated picker view showing the first chosen image as a thumbnail with a count badge, plus
 * an add button. Three lists hold its state: mShowPaths holds everything shown, mNetPaths the
 * shown entries FileUtils.isLocalFile rejects plus any added through addImgNetPaths, and
 * mHasBeDelNetPaths the network entries the user removed. Taps launch the camera, album or image
 * viewer; the host activity must forward its results to onActivityResultDefault, which appends
 * picks or removes deleted entries. After each list change updateImgAndNum re-syncs the three
 * child views, and callers read back local paths to upload and network or deleted paths as lists
 * or comma-joined strings.
 */
package com.jallatro.base.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.util.FileUtils;
import com.framework.lib.util.StringUtils;
import com.framework.lib.util.T;
import com.framework.router.facade.Postcard;
import com.framework.router.launcher.ARouter;
import com.framework.view.dialog.SelectPicTypePopupWindow;
import com.framework.view.dialog.listener.OnSelectPicTypeListener;
import com.jallatro.base.R;
import com.jallatro.base.common.ui.CameraActivity;
import com.jallatro.base.common.ui.SelectMorePhotoActivity;
import com.jallatro.base.config.FusionConfig;

import java.util.ArrayList;

/**
 * 已过期
 */
@Deprecated
public class SelectImageView extends RelativeLayout implements View.OnClickListener{

    /**
     * Thumbnail of the first shown path; hidden while the list is empty.
     */
    private ImageView mImgView;
    private ImageView mAddImage;
    /**
     * Badge drawn over the thumbnail's bottom-right corner, visible only with two or more images.
     */
    private TextView mNumTv;

    //显示还是操作模式
    private int mViewModel = 0;
    //选择方式 0:拍照或相册 1:仅拍照 2:仅相册
    private int mSelectModel = 0;
    //是否可以编辑图片
    private boolean mCanEditImage = true;
    //最多选择多少张图片
    private int mMaxAllowNum = 1;
    //计算图片选择数量的文字颜色
    private int mNumTxtColor = Color.WHITE;
    //计算图片选择数量的文字大小
    private int mNumTxtSize = getResources().getDimensionPixelSize(R.dimen.x22);
    //图片宽高
    private int mImageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Both sizes are read when initView builds layout params, so any XML values must be applied by
     * initParams before that.
     */
    private int mImageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    //图片直接的间距
    private int mBetweenViewMargin = getResources().getDimensionPixelSize(R.dimen.x20);
    /**
     * Defaults that setRequestCode or setSelectImgListener can replace; onActivityResultDefault
     * tells results apart only by these two codes.
     */
    private int mAddRequestCode = 30084;
    private int mViewerRequestCode = 30085;

    //上传同时 需要显示图片的地址集合
    private ArrayList<String> mShowPaths;
    //给显示的图片赋值 网络地址
    private ArrayList<String> mNetPaths;
    //被删除的网络图片地址
    private ArrayList<String> mHasBeDelNetPaths;

    //其它图片地址前缀，非空时带session加载
    private String mOtherRelativeUrl = null;

    /**
     * Optional; when null, a toast is shown instead of calling showError.
     */
    private SelectImageListener mSelectImageListener;

    /**
     * Called when add is tapped in mode 0 with no slot left, so surplusNum is zero or negative.
     */
    public interface SelectImageListener{
        void showError(int requestCode, int maxNum, int surplusNum);
    }

    /**
     * Without attributes initParams is skipped, so every setting keeps its field default.
     */
    public SelectImageView(Context context) {
        super(context);

        initView(context);
    }

    public SelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initParams must run first because initView reads the sizes, margin, text style and view
        // mode it sets.
        initParams(context, attrs);
        initView(context);
    }

    public SelectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initParams(context, attrs);
        initView(context);
    }

    /**
     * 初始化传入的各种参数
     * @param context
     * @param attrs
     */
    private void initParams(Context context, AttributeSet attrs){
        // A null attribute set leaves the field defaults in place.
        if(attrs != null){
            TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.SelectImageView);
            mViewModel = typeArray.getInt(R.styleable.SelectImageView_model,0);
            mSelectModel = typeArray.getInt(R.styleable.SelectImageView_selectModel,0);
            mMaxAllowNum = typeArray.getInt(R.styleable.SelectImageView_maxNum, 1);
            mNumTxtColor = typeArray.getColor(R.styleable.SelectImageView_numTxtColor, Color.WHITE);
            // Text size, margin and image size fall back to the values already in the fields, i.e.
            // the dimension resources or WRAP_CONTENT.
            mNumTxtSize = typeArray.getDimensionPixelSize(R.styleable.SelectImageView_numTxtSize, mNumTxtSize);
            mBetweenViewMargin = typeArray.getDimensionPixelSize(R.styleable.SelectImageView_viewMargin, mBetweenViewMargin);
            mImageWidth = typeArray.getDimensionPixelSize(R.styleable.SelectImageView_imageWidth,mImageWidth);
            mImageHeight = typeArray.getDimensionPixelSize(R.styleable.SelectImageView_imageHeight,mImageHeight);
            mCanEditImage = typeArray.getBoolean(R.styleable.SelectImageView_canEdit,true);

            // The styled array must be recycled after reading.
            typeArray.recycle();
        }
    }

    /**
     * 初始化布局控件
     * @param context
     */
    private void initView(Context context){

        mImgView = new ImageView(context);
        mImgView.setId(R.id.select_show_img);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mImageWidth, mImageHeight);
        layoutParams.rightMargin = mBetweenViewMargin;
        mImgView.setLayoutParams(layoutParams);
        mImgView.setImageResource(R.drawable.pic_head_info);
        mImgView.setOnClickListener(this);
        mImgView.setVisibility(GONE);

        mAddImage = new ImageView(context);
        mAddImage.setId(R.id.select_add_img);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(mImageWidth, mImageHeight);
        layoutParams1.addRule(RelativeLayout.RIGHT_OF, R.id.select_show_img);
        mAddImage.setLayoutParams(layoutParams1);
        mAddImage.setImageResource(R.drawable.img_upload_img);
        mAddImage.setOnClickListener(this);
        // The add button starts visible only in operate mode 0; updateImgAndNum recomputes this
        // later.
        mAddImage.setVisibility(mViewModel == 0 ? VISIBLE : GONE);

        mNumTv = new TextView(context);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_RIGHT, R.id.select_show_img);
        layoutParams2.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.select_show_img);
        mNumTv.setLayoutParams(layoutParams2);
        // The size is applied in pixels because it came from getDimensionPixelSize.
        mNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNumTxtSize);
        mNumTv.setTextColor(mNumTxtColor);
        mNumTv.setBackgroundResource(R.drawable.img_upload_badge);
        mNumTv.setGravity(Gravity.CENTER);
        mNumTv.setVisibility(GONE);

        // The badge is added last so it is drawn above the thumbnail it overlaps.
        this.addView(mAddImage);
        this.addView(mImgView);
        this.addView(mNumTv);
    }

    /**
     * 更新界面显示和图片张数
     */
    private void updateImgAndNum(){
        if(mShowPaths != null && mShowPaths.size() > 0){
            // Each non-local shown path is recorded once in mNetPaths, which is how lists set
            // through coverShowImgDatas get their network entries.
            for(String item : mShowPaths){
                if(!FileUtils.isLocalFile(item)){
                    if(mNetPaths == null) mNetPaths = new ArrayList<>();
                    if(!mNetPaths.contains(item)){
                        mNetPaths.add(item);
                    }
                }
            }
            mImgView.setVisibility(VISIBLE);
            // Local files and http URLs load as they are; any other path is relative and gets
            // FusionConfig.IMAGE_URL prepended, or mOtherRelativeUrl with the session loader when
            // that prefix is set.
            if(FileUtils.isLocalFile(mShowPaths.get(0)) || StringUtils.isHttpUrl(mShowPaths.get(0))){
                ImageLoaderUtil.loadRound(getContext(), mImgView, mShowPaths.get(0), R.drawable.service_icon_default);
            }else{
                if(TextUtils.isEmpty(mOtherRelativeUrl)) {
                    ImageLoaderUtil.loadRound(getContext(), mImgView, FusionConfig.IMAGE_URL + mShowPaths.get(0), R.drawable.service_icon_default);
                }else{
                    ImageLoaderUtil.loadRoundImgWithSession(getContext(), mImgView,  mOtherRelativeUrl + mShowPaths.get(0), R.drawable.service_icon_default);
                }
            }
            // Three shown paths, for example, put "3" on the badge; a single image hides it.
            if(mShowPaths.size() > 1){
                mNumTv.setText(Integer.toString(mShowPaths.size()));
                mNumTv.setVisibility(VISIBLE);
            }else{
                mNumTv.setVisibility(GONE);
            }
            int surplusNum = 0;
            if(mShowPaths == null){
                surplusNum = mMaxAllowNum;
            }else{
                surplusNum = mMaxAllowNum - mShowPaths.size();
            }
            // The add button shows only while slots remain and the view is not in mode 1; e.g. max
            // 1 with one image leaves 0 and hides it.
            mAddImage.setVisibility((surplusNum > 0 && 1 != mViewModel) ? VISIBLE : GONE);
        }else{
            mImgView.setVisibility(GONE);
            mNumTv.setVisibility(GONE);
            // With no images the thumbnail and badge hide and add shows unless in mode 1.
            mAddImage.setVisibility((1 == mViewModel) ? GONE : VISIBLE);
        }
    }

    /**
     * 覆盖要显示的所有图片数据
     * @param imgPaths
     */
    public void coverShowImgDatas(ArrayList<String> imgPaths){
        // The caller's list itself becomes the shown list, not a copy; null takes the empty branch
        // of updateImgAndNum.
        this.mShowPaths = imgPaths;
        // mNetPaths is rebuilt from the new list by updateImgAndNum, while mHasBeDelNetPaths keeps
        // earlier deletions.
        if(mNetPaths != null) mNetPaths.clear();
        updateImgAndNum();
    }

    /**
     * 在原来的基础上添加，不会删除原来的所有图片
     * @param imgPaths
     */
    public void addShowImgDatas(ArrayList<String> imgPaths){
        // A null or empty list changes nothing and skips the refresh; duplicates of shown paths
        // are not filtered.
        if(imgPaths != null && imgPaths.size() > 0){
            if(mShowPaths == null){
                mShowPaths = new ArrayList<>();
            }
            mShowPaths.addAll(imgPaths);
            updateImgAndNum();
        }
    }

    public void removeShowImageDatas(ArrayList<String> delImgs){
        // Nothing is removed or refreshed when either list is null or empty.
        if(delImgs != null && delImgs.size() > 0 && mShowPaths != null && mShowPaths.size() > 0){
            for(String delItem : delImgs){
                // Each delete entry removes only the first equal shown path; a path shown twice
                // needs two delete entries.
                for(String imgItem : mShowPaths){
                    if(delItem.equals(imgItem)){
                        //同步移除对应的网络地址
                        mShowPaths.remove(imgItem);
                        // The entry removed from mNetPaths is the one equal to the matched shown
                        // path. It is kept in mHasBeDelNetPaths only when mNetPaths contained it.
                        if(mNetPaths != null && mNetPaths.remove(imgItem)){
                            if(mHasBeDelNetPaths == null) mHasBeDelNetPaths = new ArrayList<>();
                            mHasBeDelNetPaths.add(imgItem);
                        }
                        // Leaving the inner loop right after mShowPaths.remove is required, since
                        // continuing to iterate the changed list would throw a
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
            updateImgAndNum();
        }
    }

    /**
     * 添加原 网络图片
     * @param imgPaths
     */
    public void addImgNetPaths(ArrayList<String> imgPaths){
        // These paths go only into mNetPaths, not the shown list, without duplicate checks, so
        // they count toward the size test in getNeedUploadImgPaths.
        if(imgPaths != null && imgPaths.size() > 0){
            if(mNetPaths == null){
                mNetPaths = new ArrayList<>();
            }
            mNetPaths.addAll(imgPaths);
        }
    }

    /**
     * 获取需要上传的本地图片 不含网络地址
     * @return
     */
    public ArrayList<String> getNeedUploadImgPaths(){
        // When mNetPaths is as long as mShowPaths, every shown path is taken as a network one and
        // null is returned; e.g. 2 shown and 2 network paths give null.
        if(mShowPaths != null && mNetPaths != null && mNetPaths.size() == mShowPaths.size()){
            return null;
        }
        if(mShowPaths != null && mShowPaths.size() > 0){
            ArrayList<String> temp = new ArrayList<>();
            for(String item : mShowPaths){
                if(FileUtils.isLocalFile(item)){
                    temp.add(item);
                }
            }
            // Null, not an empty list, signals that there is nothing local to upload.
            return temp.size() > 0 ? temp : null;
        }
        return null;
    }

    /**
     * 是否有图片数据
     * @return
     */
    public boolean hasImageData(){
        return mShowPaths != null && mShowPaths.size() > 0;
    }

    /**
     * 返回网络图片地址 逗号分割
     */
    public String getImgNetPathsStr(){
        // Returns null when there are no network paths; e.g. ["a", "b"] gives "a,b".
        String str = null;
        if(mNetPaths != null && mNetPaths.size() >0){
            StringBuilder sb = new StringBuilder();
            for(int i=0; i<mNetPaths.size(); i++){
                if(i == 0){
                    sb.append(mNetPaths.get(i));
                }else{
                    sb.append(",").append(mNetPaths.get(i));
                }
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * 返回网络图片地址list
     */
    public ArrayList<String> getImgNetPathsList(){
        // The internal list itself is returned, so changes by the caller alter this view's state.
        return mNetPaths != null && mNetPaths.size() > 0 ? mNetPaths : null;
    }

    /**
     * 返回被删除的网络地址 逗号分割
     */
    public String getHasBeDelNetPathsStr(){
        // Same joining as getImgNetPathsStr, applied to deleted network paths; null when none.
        String str = null;
        if(mHasBeDelNetPaths != null && mHasBeDelNetPaths.size() >0){
            StringBuilder sb = new StringBuilder();
            for(int i=0; i<mHasBeDelNetPaths.size(); i++){
                if(i == 0){
                    sb.append(mHasBeDelNetPaths.get(i));
                }else{
                    sb.append(",").append(mHasBeDelNetPaths.get(i));
                }
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * 返回被删除的网络地址list
     */
    public ArrayList<String> getHasBeDelNetPathsList(){
        return mHasBeDelNetPaths != null && mHasBeDelNetPaths.size() > 0 ? mHasBeDelNetPaths : null;
    }

    /**
     * Sets the listener and both request codes together; the two-argument overloads set only one
     * part.
     */
    public void setSelectImgListener(SelectImageListener listener, int addRequestCode, int vieweRequestCode){
        this.mSelectImageListener = listener;
        this.mAddRequestCode = addRequestCode;
        this.mViewerRequestCode = vieweRequestCode;
    }

    public void setSelectImgListener(SelectImageListener listener){
        this.mSelectImageListener = listener;
    }

    public void setRequestCode(int addRequestCode, int vieweRequestCode){
        this.mAddRequestCode = addRequestCode;
        this.mViewerRequestCode = vieweRequestCode;
    }

    public int getRequestCode(){
        return mAddRequestCode;
    }

    public int getViewerRequestCode(){
        return mViewerRequestCode;
    }

    /**
     * A non-empty prefix switches relative paths to session loading and is passed to the viewer;
     * the thumbnail uses it at the next updateImgAndNum.
     */
    public void setOtherRelativeUrl(String otherRelativeUrl){
        this.mOtherRelativeUrl = otherRelativeUrl;
    }

    @Override
    public void onClick(View v) {
        if(R.id.select_add_img == v.getId()){//添加图片
            // Remaining slots, computed as in updateImgAndNum; e.g. max 3 with 1 shown leaves 2.
            int surplusNum = 0;
            if(mShowPaths == null){
                surplusNum = mMaxAllowNum;
            }else{
                surplusNum = mMaxAllowNum - mShowPaths.size();
            }
            if(mSelectModel == 0) {
                if(surplusNum > 0) {
                    // A final copy that the anonymous listener can capture, since surplusNum is
                    // reassigned.
                    int surplusCount = surplusNum;
                    SelectPicTypePopupWindow window = new SelectPicTypePopupWindow(getContext(), new OnSelectPicTypeListener() {
                        @Override
                        public void camera() {
                            CameraActivity.navigation((Activity) getContext(), true, mCanEditImage, getRequestCode());
                        }
                        @Override
                        public void album() {
                            SelectMorePhotoActivity.navigation((Activity) getContext(), surplusCount, true, mCanEditImage, getRequestCode());
                        }
                        @Override
                        public void file() {
                        }
                    });
                    window.show();
                }else {
                    if(mSelectImageListener != null){
                        // The add request code and the reported count let the listener word its
                        // own message.
                        mSelectImageListener.showError(mAddRequestCode, mMaxAllowNum, surplusNum);
                    }else {
                        T.show(getContext(), "最多选择" + mMaxAllowNum + "张图片");
                    }
                }
            }else if(1 == mSelectModel){
                CameraActivity.navigation((Activity) getContext(), true, mCanEditImage, getRequestCode());
            }else if(2 == mSelectModel){
                // In mode 2 the remaining count is passed to the album screen without the zero
                // check made in mode 0.
                SelectMorePhotoActivity.navigation((Activity) getContext(), surplusNum, true, mCanEditImage, getRequestCode());
            }
        }else if(R.id.select_show_img == v.getId()){//显示图片
            if(mShowPaths != null && mShowPaths.size() > 0){
                Bundle bundle = new Bundle();
                // The viewer receives the shown list itself.
                bundle.putStringArrayList("image_list_path", mShowPaths);
                bundle.putInt("image_current_index", 0);
                bundle.putBoolean("oper_delete", (mViewModel == 0)? true : false);
                if(!TextUtils.isEmpty(mOtherRelativeUrl)){
                    bundle.putString("other_relative_path",mOtherRelativeUrl);
                }

                Postcard postcard = ARouter.getInstance()
                        .build("/base/common/activity/image_viewer")
                        .with(bundle);
                // Only in mode 0 is the viewer started for a result, so deletions return through
                // onActivityResultDefault.
                if(mViewModel == 0){
                    postcard.navigation((Activity) getContext(), mViewerRequestCode);
                }else{
                    postcard.navigation(getContext());
                }
            }
        }
    }

    //外部activity的 onActivityResult 调用这里
    public void onActivityResultDefault(int requestCode, int resultCode, Intent data){
        // A "select_iv_list" with entries is preferred, falling back to
        // the single "IMAGE_PATH". An empty list is then ignored by addShowImgDatas.
        if(Activity.RESULT_OK == resultCode && data != null && data.getExtras() != null){
            if(getRequestCode() == requestCode){
                ArrayList<String> pathList = data.getStringArrayListExtra("select_iv_list");
                if(pathList == null || pathList.size() <= 0){
                    //未返回列表时取单张图片路径
                    pathList = new ArrayList<>();
                    String path = data.getExtras().getString("IMAGE_PATH");
                    if(!TextUtils.isEmpty(path)){
                        pathList.add(path);
                    }
                }
                addShowImgDatas(pathList);
            }else if(getViewerRequestCode() == requestCode){
                // Entries the viewer returns under "image_list_path" are removed from the shown
                // list and, if network ones, recorded as deleted.
                removeShowImageDatas(data.getStringArrayListExtra("image_list_path"));
            }
        }
    }

}
