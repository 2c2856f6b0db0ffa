/*
 * Shows images in a swipeable pager with an n/total counter and an optional watermark. onCreate
 * reads the extras before super.onCreate, binds the views, hides the controls this screen does not
 * use and calls afterViews. afterViews builds PhotoPageAdapter and hands it to refreshView. The
 * adapter makes one page per URL, or a single page when no URL array was passed. Each page shows
 * either the contact head for uid or the URL's image, and tapping it closes the activity.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.widget.watermark.WaterMarkDrawable;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.ThemeAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 默认图片查看
 */
public class PicViewerActivity extends McBaseActivity {
    /**
     * Extra keys read by injectExtras; each one is read only when present.
     */
    public static final String URLS_EXTRA = "urls";
    public static final String POS_EXTRA = "url_pos";
    public static final String NO_ACTION_BAR_EXTRA = "noActionBar";
    public static final String SHOW_VCARD_NAV = "show_vcard_nav";
    public static final String NAV_UID = "nav_uid";
    public static final String SHOW_WATER_MARK = "showWaterMark";
    @BindView(R.id.photo_view_pager)
    HackyViewPager photoViewPager;
    @BindView(R.id.pager_number)
    TextView pagerNum;
    @BindView(R.id.photo_content)
    FrameLayout photoContent;
    @BindString(R.string.photo_viewer)
    String photo_viewer;

    /**
     * Start page index, and the URL array, which is null for a single-page viewer.
     */
    int pos = 0;
    String[] urls;
    LayoutInflater inflater;

    private PhotoPageAdapter adapter;
    /**
     * Defaults used when the intent lacks the matching extra; injectExtras overwrites them.
     */
    boolean hideActionBar = false;
    boolean showVCardNav = false;//显示通讯录
    boolean showWaterMark = false;//图片水印
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so noActionBar is already set when the base class's onCreate
        // runs.
        injectExtras();
        if (hideActionBar) {
            noActionBar = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ButterKnife.bind(this);
        // The layout's close, save and more controls are PhotoViewerActivity's, which wires them.
        for (int control : new int[]{R.id.common_left_tv, R.id.common_right_tv, R.id.photo_view_action_more}) {
            findViewById(control).setVisibility(View.GONE);
        }
        // PhotoPageAdapter inflates every page with this inflater, so it must exist before
        // afterViews sets the adapter.
        inflater = LayoutInflater.from(context);
        showWaterMark();
        afterViews();
    }

    private void showWaterMark() {
    }


    void afterViews() {
        if (!hideActionBar) {
            getCustomActionBar().setTitle(photo_viewer);
        }
        adapter = new PhotoPageAdapter();
        // refreshView reads adapter, so it comes after the assignment above.
        refreshView();

        // A failure while building the watermark is printed and ignored, so the images still show.
        try {
            String msg = getWaterMark();
            if (!TextUtils.isEmpty(msg)) {
                WaterMarkDrawable drawable = new WaterMarkDrawable(msg);
                photoContent.setForeground(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private String getWaterMark() {
        return WaterMarkHelperKt.getFileWaterMark();
    }

    /**
     * Each value is read only when its key is present, so missing extras keep the field defaults
     * and the fallbacks passed to getBoolean never apply.
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(URLS_EXTRA)) {
                urls = extras.getStringArray(URLS_EXTRA);
            }
            if (extras.containsKey(POS_EXTRA)) {
                pos = extras.getInt(POS_EXTRA);
            }
            if (extras.containsKey(NO_ACTION_BAR_EXTRA)) {
                hideActionBar = extras.getBoolean(NO_ACTION_BAR_EXTRA, true);
            }
            if (extras.containsKey(SHOW_VCARD_NAV)) {
                showVCardNav = extras.getBoolean(SHOW_VCARD_NAV, false);
            }
            if (extras.containsKey(NAV_UID)) {
                uid = extras.getString(NAV_UID);
            }
            if (extras.containsKey(SHOW_WATER_MARK)) {
                showWaterMark = extras.getBoolean(SHOW_WATER_MARK, false);
            }
        }
    }

    void refreshView() {
        photoViewPager.setAdapter(adapter);
        // The counter reads getCurrentItem rather than pos because ViewPager keeps the item within
        // range; pos 2 with five URLs shows 3/5.
        photoViewPager.setCurrentItem(pos);
        showPagerNum(photoViewPager.getCurrentItem());
        // setOnPageChangeListener holds a single listener, so each call replaces the previous one.
        photoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PicViewerActivity.this.showPagerNum(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    void showPagerNum(int position) {
        // Without URLs there is only one page, so the counter is hidden.
        if (urls != null) {
            pagerNum.setText((position + 1) + "/" + adapter.getCount());
        } else {
            pagerNum.setVisibility(View.GONE);
        }
    }

    class PhotoPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One page when no URL array was given.
            return urls != null ? urls.length : 1;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to container below; the returned view also
            // serves as the page key.
            View view = inflater.inflate(R.layout.view_photo_item, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
            SubsamplingScaleImageView bigImage = (SubsamplingScaleImageView) view.findViewById(R.id.photoView_big);
            TextView progress_tv = (TextView) view.findViewById(R.id.progress_tv);

            // With contact navigation on and a non-empty uid, every page shows that contact's
            // head; otherwise the page loads urls[position].
            if (showVCardNav && !TextUtils.isEmpty(uid)) {
                progress_tv.setVisibility(View.GONE);
                GlideUtil.createContactHead(photoView, uid, false, null);
            } else {
                showPhotoImage(photoView, bigImage, progress_tv, urls[position]);
            }
            container.addView(view);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image closes the whole viewer.
                    activity.finish();
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as its key.
            return view == object;
        }
    }

    public void showPhotoImage(PhotoView photoView, final SubsamplingScaleImageView bigImage, TextView progress_tv, final String url) {
        // Glide shows the downloading drawable until the image arrives and the failed drawable on
        // error; progress_tv is hidden at once, without waiting for the load.
        GlideApp.with(photoView.getContext()).load(url).placeholder(com.branoro.wrap.R.drawable.chat_image_downloading).error(R.drawable.chat_image_download_failed).into(photoView);
        progress_tv.setVisibility(View.GONE);
    }

}
