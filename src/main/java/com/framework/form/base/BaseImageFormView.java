/*
 * Image-picking form field. It shows the first chosen image as a rounded thumbnail, a count badge
 * when more than one image is chosen, and an add button while more images may be added. mShowPaths
 * is the displayed list, and each entry is classed as local or not; non-local entries count as
 * already uploaded. coverShowImgDatas, addShowImgDatas and removeShowImageDatas change that list
 * and then redraw through updateImgAndNum, while addImgNetPaths records server paths after an
 * upload. Server paths are tracked in three lists (all known, newly uploaded, deleted), each
 * exposed as a list or as a comma-joined string.
 */
package com.framework.form.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.form.R;
import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.net.cookie.PersistentCookieStore;
import com.framework.lib.util.FileUtils;
import com.framework.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: BaseImageFormView
 */
public abstract class BaseImageFormView extends BaseTitleFormView implements View.OnClickListener {
    private ImageView mImgView;     //第一个图标
    private TextView mNumTv;        //图片的数量
    private ImageView mAddImage;    //增加图片
    //以下是特有的属性
    protected int mSelectModel;   //选择的模式
    protected int mMaxAllowNum;   //最多的选图数量
    /**
     * The fallback size for each image slot when no width or height attribute is given.
     */
    private int mImageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;  //每张图片的宽度
    private int mImageHeight = ViewGroup.LayoutParams.WRAP_CONTENT; //每张图片的高度
    private int mBetweenViewMargin;//相对于Title的另一个偏移量
    private int mContentTxtColor;     //数字提示的字体颜色
    private int mContentTxtSize;      //数字提示的字体大小
    private int mContentTxtBg;        //数字提示的背景图
    private int mDefaultImageResId;   //显示默认的图标,但自定义的属性
    private int mAddImageResId;       //添加的图标
    protected boolean mCanEditImage;    //是否可以编辑图标


    //以下是额外的参数
    protected SelectImageListener mSelectImageListener;
    /**
     * These request codes can be replaced with setSelectImgListener or setRequestCode.
     * getRequestCode returns the add code.
     */
    protected int mAddRequestCode = 0x7584;
    protected int mViewerRequestCode = 0x7585;
    //已在服务器端的图片,网络图片路径集合
    protected List<String> mNetPaths;
    //新上传完成的图片网络路径集合
    protected List<String> mNewImageNetPaths;
    //被删除的图片,网络路径
    protected List<String> mHasBeDelNetPaths;
    //用于展示图片的路径集合,包括本地和网络图片
    protected List<ShowImageInfo> mShowPaths;
    //用于加载网络图片的默认相对路径
    protected String mDefaultRelativeUrl = null;
    //其他的与默认不同的相对路径
    protected String mOtherRelativeUrl = null;


    public BaseImageFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseImageFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The image width and height fall back to the field's value at the moment this runs, because
     * it is called from the base constructor.
     */
    @Override
    protected void initParams(Context context, AttributeSet attrs) {
        super.initParams(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ImageFormView);
        mSelectModel = typeArray.getInt(R.styleable.ImageFormView_formSelectModel, 0);
        mMaxAllowNum = typeArray.getInt(R.styleable.ImageFormView_formMaxNum, 1);
        mCanEditImage = typeArray.getBoolean(R.styleable.ImageFormView_formCanEditImage, true);
        mContentTxtColor = typeArray.getColor(R.styleable.ImageFormView_formContentTxtColor, Color.WHITE);
        mContentTxtSize = typeArray.getDimensionPixelSize(R.styleable.ImageFormView_formContentTxtSize, 22);
        mContentTxtBg = typeArray.getResourceId(R.styleable.ImageFormView_formContextTxtBg, 0);
        mImageWidth = typeArray.getDimensionPixelSize(R.styleable.ImageFormView_formImageWidth, mImageWidth);
        mImageHeight = typeArray.getDimensionPixelSize(R.styleable.ImageFormView_formImageHeight, mImageHeight);
        mBetweenViewMargin = typeArray.getDimensionPixelSize(R.styleable.ImageFormView_formContentInnerBetweenMargin, 20);
        mDefaultImageResId = typeArray.getResourceId(R.styleable.ImageFormView_formDefaultImage, 0);
        mAddImageResId = typeArray.getResourceId(R.styleable.ImageFormView_formAddImageIcon, 0);
        typeArray.recycle();
    }

    /**
     * Builds three children: the thumbnail, the add button and the count badge. The thumbnail is
     * placed to the right of the sibling with id form_title, so the title must already be in the
     * layout.
     */
    @Override
    protected void initContentTv(Context context) {
        //1.虚拟的图标
        mImgView = new ImageView(context);
        mImgView.setId(R.id.form_show_image);
        LayoutParams imgParams = new LayoutParams(mImageWidth, mImageHeight);
        imgParams.addRule(RelativeLayout.RIGHT_OF, R.id.form_title);
        imgParams.rightMargin = mBetweenViewMargin;
        imgParams.topMargin = mPaddingT;
        imgParams.bottomMargin = mPaddingB;
        mImgView.setLayoutParams(imgParams);
        mImgView.setImageResource(mDefaultImageResId);
        mImgView.setOnClickListener(this);
        // The thumbnail stays hidden until updateImgAndNum finds at least one path.
        mImgView.setVisibility(View.GONE);

        //2.一个添加图标
        mAddImage = new ImageView(context);
        mAddImage.setId(R.id.form_add_image);
        LayoutParams addParams = new LayoutParams(mImageWidth, mImageHeight);
        addParams.topMargin = mPaddingT;
        addParams.bottomMargin = mPaddingB;
        // The add button is anchored to the right of the thumbnail.
        addParams.addRule(RelativeLayout.RIGHT_OF, R.id.form_show_image);
        mAddImage.setLayoutParams(addParams);
        mAddImage.setImageResource(mAddImageResId);
        mAddImage.setOnClickListener(this);
        int tmpVisibility = View.VISIBLE;
        // Any mode other than 0 hides the add button here. updateImgAndNum later hides it only for
        // mode 1.
        if (mViewModel != 0) {
            tmpVisibility = View.GONE;
        }
        mAddImage.setVisibility(tmpVisibility);

        //3.提示用户选择了几张图片
        mNumTv = new TextView(context);
        LayoutParams tvParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Aligning to the thumbnail's right and bottom edges puts the badge in the thumbnail's
        // lower-right corner.
        tvParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.form_show_image);
        tvParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.form_show_image);
        mNumTv.setLayoutParams(tvParams);
        mNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContentTxtSize);
        mNumTv.setTextColor(mContentTxtColor);
        mNumTv.setBackgroundResource(mContentTxtBg);
        mNumTv.setGravity(Gravity.CENTER);
        mNumTv.setVisibility(View.GONE);

        //添加控件
        addView(mAddImage);
        addView(mImgView);
        addView(mNumTv);

        //修改背景view的高度
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The view height becomes image height plus mPaddingLR. For example, 100 px + 30 px = 130
        // px.
        params.height = mImageHeight + mPaddingLR;
        setLayoutParams(params);
    }

    @Override
    protected void initBottomLine(Context context) {
        // The bottom line is added only when its height is positive, and it is pinned to the
        // bottom of the parent.
        if (mBottomLineHeight > 0) {
            LayoutParams lineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBottomLineHeight);
            lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            View line = new View(context);
            line.setId(R.id.form_bottom_line);
            line.setBackgroundColor(mBottomLineColor);
            line.setLayoutParams(lineParams);
            addView(line);
        }
    }

    @Override
    public void updateTitleTvTxt(CharSequence content) {
        if (mTitleTv != null) {
            mTitleTv.setText(content);
        }
    }

    @Override
    protected void updateContentTvTxtValue(CharSequence content, Object tag) {
    }

    @Override
    protected void updateContentTvTxtValue(CharSequence content) {
    }

    @Override
    protected boolean isEmpty() {
        // A list that was never created counts as empty, the same as a cleared one.
        return mShowPaths == null || mShowPaths.size() <= 0;
    }

    @Override
    protected Object getUserInputData() {
        return null;
    }

    //绘制按钮的显示规则
    private void updateImgAndNum() {
        if (mShowPaths != null && mShowPaths.size() > 0) {
            for (ShowImageInfo item : mShowPaths) {
                if (!item.isLocalFile) {
                    if (mNetPaths == null) {
                        mNetPaths = new ArrayList<>();
                    }
                    if (!mNetPaths.contains(item.path)) {
                        mNetPaths.add(item.path);
                    }
                }
            }
            mImgView.setVisibility(View.VISIBLE);
            // Local files and http URLs load as given. Other paths are prefixed with
            // mDefaultRelativeUrl, or, when mOtherRelativeUrl is set, with that value plus a
            // Cookie header built from PersistentCookieStore. For example, with no other URL set,
            // "a.jpg" loads mDefaultRelativeUrl + "a.jpg".
            if (mShowPaths.get(0).isLocalFile || StringUtils.isHttpUrl(mShowPaths.get(0).path)) {
                ImageLoaderUtil.loadRound(getContext(), mImgView, mShowPaths.get(0).path, mDefaultImageResId);
            } else {
                if (TextUtils.isEmpty(mOtherRelativeUrl)) {
                    ImageLoaderUtil.loadRound(getContext(), mImgView, mDefaultRelativeUrl + mShowPaths.get(0).path, mDefaultImageResId);
                } else {
                    ImageLoaderUtil.loadRoundImgWithSession(getContext(), mImgView, mOtherRelativeUrl + mShowPaths.get(0).path, mDefaultImageResId
                            , "Cookie", PersistentCookieStore.getInstance().getAllCookiesStr());
                }
            }
            // The badge appears only for two or more images and shows the total count.
            if (mShowPaths.size() > 1) {
                mNumTv.setText(String.valueOf(mShowPaths.size()));
                mNumTv.setVisibility(View.VISIBLE);
            } else {
                mNumTv.setVisibility(View.GONE);
            }
            //更新添加按钮的显示
            int surplusNum = 0;
            if (mShowPaths == null) {
                surplusNum = mMaxAllowNum;
            } else {
                // Example: with mMaxAllowNum 3 and 2 images shown, 1 slot remains, so the add
                // button shows unless the mode is 1.
                surplusNum = mMaxAllowNum - mShowPaths.size();
            }
            int tmpVisibility = (surplusNum > 0 && 1 != mViewModel) ? View.VISIBLE : View.GONE;
            mAddImage.setVisibility(tmpVisibility);
        } else {
            mImgView.setVisibility(View.GONE);
            mNumTv.setVisibility(View.GONE);
            int tmpVisibility = 1 == mViewModel ? View.GONE : View.VISIBLE;
            mAddImage.setVisibility(tmpVisibility);
        }
    }

    /**
     * Description 给图片选择控件设置图片路径集合
     *
     * @param imgPaths 图片路径集合
     */
    public void coverShowImgDatas(List<String> imgPaths) {
        if (mShowPaths == null) {
            mShowPaths = new ArrayList<>();
        } else {
            mShowPaths.clear();
        }
        if (imgPaths != null && !imgPaths.isEmpty()) {
            for (String item : imgPaths) {
                mShowPaths.add(new ShowImageInfo(item));
            }
        }
        updateImgAndNum();
    }

    /**
     * Description 图片选择控件添加图片路径
     *
     * @param imgPaths 图片路径集合
     */
    protected void addShowImgDatas(ArrayList<String> imgPaths) {
        if (imgPaths != null && imgPaths.size() > 0) {
            if (mShowPaths == null) {
                mShowPaths = new ArrayList<>();
            }
            for (String item : imgPaths) {
                mShowPaths.add(new ShowImageInfo(item));
            }
            updateImgAndNum();
        }
    }

    /**
     * For each given path, removes the first display entry with an equal path. If that entry was
     * already uploaded, its server path moves from mNetPaths and mNewImageNetPaths into
     * mHasBeDelNetPaths.
     */
    public void removeShowImageDatas(ArrayList<String> imgPaths) {
        if (imgPaths != null && imgPaths.size() > 0 && mShowPaths != null && mShowPaths.size() > 0) {
            for (String delItem : imgPaths) {
                // index counts the already-uploaded entries before the match and is used as the
                // matching position in mNetPaths. Example: for [uploaded A, local b, uploaded C],
                // removing C removes mNetPaths index 1.
                int index = 0;
                for (ShowImageInfo imgItem : mShowPaths) {
                    if (delItem.equals(imgItem.path)) {
                        mShowPaths.remove(imgItem);
                        //如果是网络图片和已经上传成功的图片
                        if (imgItem.isAlreadyUpload && mNetPaths != null && mNetPaths.size() > index) {
                            String rm = mNetPaths.remove(index);
                            if (mNewImageNetPaths != null) {
                                mNewImageNetPaths.remove(rm);
                            }
                            if (mHasBeDelNetPaths == null) {
                                mHasBeDelNetPaths = new ArrayList<>();
                            }
                            mHasBeDelNetPaths.add(rm);
                        }
                        // Leaving the for-each right after removing keeps it from advancing over a
                        // list it has just modified, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                    if (imgItem.isAlreadyUpload) {
                        index++;
                    }
                }
            }
            updateImgAndNum();
        }
    }

    //添加新的图片(已经上传完成)
    public void addImgNetPaths(List<String> netPaths) {
        if (netPaths != null && netPaths.size() > 0) {
            //将已经存在的图片标记为已上传,防止再次提交
            if (mShowPaths != null && !mShowPaths.isEmpty()) {
                for (ShowImageInfo item : mShowPaths) {
                    item.isAlreadyUpload = true;
                }
            }
            if (mNetPaths == null) {
                mNetPaths = new ArrayList<>();
            }
            mNetPaths.addAll(netPaths);

            if (mNewImageNetPaths == null) {
                mNewImageNetPaths = new ArrayList<>();
            }
            mNewImageNetPaths.addAll(netPaths);
        }
    }

    /**
     * Description 获取需要上传的图片路径
     *
     * @return
     */
    public ArrayList<String> getNeedUploadImgPaths() {
        ArrayList<String> tmp = null;
        if (mShowPaths != null && mShowPaths.size() > 0) {
            tmp = new ArrayList<>();
            for (ShowImageInfo item : mShowPaths) {
                if (!item.isAlreadyUpload) {
                    tmp.add(item.path);
                }
            }
            if (tmp.size() <= 0) {
                tmp = null;
            }
        }
        return tmp;
    }


    /**
     * Description 获取已经在服务器上的图片地址
     *
     * @return
     */
    public String getImgNetPathsStr() {
        String str = null;
        if (mNetPaths != null && mNetPaths.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mNetPaths.size(); i++) {
                if (i == 0) {
                    builder.append(mNetPaths.get(i));
                } else {
                    builder.append(",").append(mNetPaths.get(i));
                }
            }
            str = builder.toString();
        }
        return str;
    }

    /**
     * Returns the field itself, so changes made by the caller alter this view's state.
     */
    public List<String> getImgNetPathsList() {
        return (mNetPaths != null && mNetPaths.size() > 0) ? mNetPaths : null;
    }

    /**
     * Description 获取新上传的并且已经在服务器上存在的图片地址集合
     *
     * @return
     */
    public String getNewImgNetPathsStr() {
        String str = null;
        if (mNewImageNetPaths != null && mNewImageNetPaths.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mNewImageNetPaths.size(); i++) {
                if (i == 0) {
                    builder.append(mNewImageNetPaths.get(i));
                } else {
                    builder.append(",").append(mNewImageNetPaths.get(i));
                }
            }
            str = builder.toString();
        }
        return str;
    }

    public List<String> getNewImgNetPathsList() {
        return (mNewImageNetPaths != null && mNewImageNetPaths.size() > 0) ? mNewImageNetPaths : null;
    }

    /**
     * Description 获取被删除的并且已经在服务器上存在的图片地址集合
     *
     * @return
     */
    public String getHasBeDelNetPathsStr() {
        String str = null;
        if (mHasBeDelNetPaths != null && mHasBeDelNetPaths.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mHasBeDelNetPaths.size(); i++) {
                if (i == 0) {
                    builder.append(mHasBeDelNetPaths.get(i));
                } else {
                    builder.append(",").append(mHasBeDelNetPaths.get(i));
                }
            }
            str = builder.toString();
        }
        return str;
    }

    public List<String> getHasBeDelNetPathsList() {
        return (mHasBeDelNetPaths != null && mHasBeDelNetPaths.size() > 0) ? mHasBeDelNetPaths : null;
    }

    /**
     * Returns a new list of every displayed path, local or not, in order, or null when nothing is
     * shown.
     */
    public List<String> getShowImages() {
        List<String> images = null;
        if (mShowPaths != null && !mShowPaths.isEmpty()) {
            images = new ArrayList<>();
            for (ShowImageInfo item : mShowPaths) {
                images.add(item.path);
            }
        }
        return images;
    }

    /**
     * Description 设置更换图片的监听器
     *
     * @param listener
     * @param addRequestCode
     * @param viewerRequestCode
     */
    public void setSelectImgListener(SelectImageListener listener, int addRequestCode, int viewerRequestCode) {
        mSelectImageListener = listener;
        mAddRequestCode = addRequestCode;
        mViewerRequestCode = viewerRequestCode;
    }

    public void setSelectImgListener(SelectImageListener listener) {
        mSelectImageListener = listener;
    }

    public void setRequestCode(int addRequestCode, int viewerRequestCode) {
        mAddRequestCode = addRequestCode;
        mViewerRequestCode = viewerRequestCode;
    }

    public int getRequestCode() {
        return mAddRequestCode;
    }

    public int getViewerRequestCode() {
        return mViewerRequestCode;
    }

    /**
     * Description 设置加载网络图片的默认相对路径
     *
     * @param defaultRelativeUrl
     */
    public void setDefaultRelativeUrl(String defaultRelativeUrl) {
        mDefaultRelativeUrl = defaultRelativeUrl;
    }

    public void setOtherRelativeUrl(String otherRelativeUrl) {
        mOtherRelativeUrl = otherRelativeUrl;
    }

    public abstract void callBackFromActivityResult(int requestCode, int resultCode, Intent data);

    //此类用来标识路径的变换
    class ShowImageInfo {
        String path;          //路径
        boolean isLocalFile;  //是否是本地路径
        boolean isAlreadyUpload; //是否已经上传成功,包括直接显示的网络图片

        ShowImageInfo(String path) {
            this.path = path;
            this.isLocalFile = FileUtils.isLocalFile(path);
            // A path that FileUtils.isLocalFile does not class as local counts as uploaded from
            // the start, so only local files are ever returned for upload.
            this.isAlreadyUpload = !this.isLocalFile;
        }
    }

    //此接口用来实现图片选择的有效性的回调
    public interface SelectImageListener {
        /**
         * @param errorType 错误类型
         * @param mode      当前展示的选择图片的模式
         * @param Lables    当前可以操作的标签值
         */
        void showError(int errorType, int mode, int Lables);
    }

}
