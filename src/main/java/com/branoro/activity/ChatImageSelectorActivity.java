/*
 * Shows a full-screen image picker preview. It pages through gallery items passed in the launching
 * intent, lets the user tick each image and an original-size box, and hands the ticked paths back
 * to the caller. onCreate reads the extras, then afterViews wires up the pager, both check boxes
 * and the back button. Every change goes through refreshView, which redraws the pages, the size
 * label, the page-counter title and, through invalidateOptionsMenu, the send item built in
 * onCreateOptionsMenu. The check flags in datas are the selection itself, and every count, size
 * total and path list is recomputed from them.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chrisbanes.photoview.PhotoView;
import com.branoro.common.sdk.util.StorageUtils;
import com.branoro.commonui.actionbar.CustomActionBar;
import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.events.GalleryEvent;
import com.branoro.glide.GlideApp;
import com.branoro.model.GalleryInfo;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.ThemeAspect;

import java.io.File;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

public class ChatImageSelectorActivity extends McBaseActivity {
    /**
     * Keys the caller uses to fill the launching intent; injectExtras reads each one only if it is
     * present.
     */
    public static final String DATAS_EXTRA = "gallery";
    public static final String IS_ORIGINAL_EXTRA = "original";
    public static final String SHOW_ORIGINAL_BOX_EXTRA = "show_original_box";
    public static final String OPTIONS_MENU_TITLE_EXTRA = "options_menu_title";

    private static JoinPoint.StaticPart onCreateStaticPart;

    @BindView(R.id.viewPager)
    HackyViewPager viewPager;
    @BindView(R.id.select_check)
    CheckBox select_check;
    @BindView(R.id.original_check)
    CheckBox original_check;

    /**
     * Each item's check flag is the selection state. It is null or empty when the intent carries
     * no usable list, and afterViews then closes the screen.
     */
    ArrayList<GalleryInfo> datas;

    /**
     * Mirrors original_check. refreshView writes it back into the box, so the box's listener must
     * keep it up to date.
     */
    boolean isOriginal;

    boolean showOriginalBox;

    String optionsMenuTitle;


    private PhotoPageAdapter adapter;
    /**
     * Localized format strings, loaded once in onCreate before anything formats with them.
     */
    String preview;
    String original;
    String gallery_send;

    static {
        initJoinPoints();
    }

    // Join point handed to ThemeAspect when onCreate finishes
    private static void initJoinPoints() {
        Factory factory = new Factory("ChatImageSelectorActivity.java", ChatImageSelectorActivity.class);
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.ChatImageSelectorActivity",
                "android.os.Bundle", "savedInstanceState", "", "void"), 63);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The join point is built before the body runs so the finally block can pass it on even if
        // setup throws.
        JoinPoint point = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chat_image_selector);
            ButterKnife.bind(this);
            preview=getString(R.string.preview);
            original=getString(R.string.chat_imageselector_original);
            gallery_send=getString(R.string.gallery_send);
            injectExtras();
            afterViews();
        } finally {
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }


    /**
     * A missing key leaves the field at its default: datas null, both flags false,
     * optionsMenuTitle null.
     */
    private void injectExtras() {
        final Bundle args = getIntent().getExtras();
        if(args != null) {
            if (args.containsKey(DATAS_EXTRA)) {
                // Unchecked cast: the stored value is expected to be an ArrayList of GalleryInfo.
                datas = (ArrayList<GalleryInfo>)args.getSerializable(DATAS_EXTRA);
            }
            if (args.containsKey(IS_ORIGINAL_EXTRA)) {
                isOriginal = args.getBoolean(IS_ORIGINAL_EXTRA);
            }
            if (args.containsKey(SHOW_ORIGINAL_BOX_EXTRA)) {
                showOriginalBox = args.getBoolean(SHOW_ORIGINAL_BOX_EXTRA);
            }
            if (args.containsKey(OPTIONS_MENU_TITLE_EXTRA)) {
                optionsMenuTitle = args.getString(OPTIONS_MENU_TITLE_EXTRA);
            }

        }
    }

    private void afterViews() {
        // finish() does not stop the rest of this method, so the return is needed; without it the
        // datas.get calls below would fail on a null or empty list.
        if (datas == null || datas.size() ==0 ) {
            finish();
            return;
        }
        if (!showOriginalBox) {
            original_check.setVisibility(View.GONE);
        }
        // Backing out still returns the current selection and original flag, with RESULT_CANCELED,
        // so the caller can keep the ticks made here.
        getCustomActionBar().setActionBarListener(new CustomActionBar.ActionBarClickListener() {
            @Override
            public void leftClick() {
                Intent intent = new Intent();
                intent.putExtra("files",getPathSelect());
                intent.putExtra("original",original_check.isChecked());
                setResult(Activity.RESULT_CANCELED,intent);
                finish();
            }
        });
        adapter = new PhotoPageAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The box now shows the new page's state. If that state differs, setChecked fires
                // the select_check listener, which stores the value and posts a GalleryEvent.
                select_check.setChecked(datas.get(position).isCheck());
                refreshView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The initial state is set before the listener is attached, so opening the screen posts no
        // GalleryEvent.
        select_check.setChecked(datas.get(viewPager.getCurrentItem()).isCheck());
        select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is applied to the item on the visible page, not to a stored position.
                GalleryInfo galleryInfo = datas.get(viewPager.getCurrentItem());
                galleryInfo.setCheck(isChecked);
                refreshView();
                GalleryEvent event = new GalleryEvent();
                event.setGalleryInfo(galleryInfo);
                EventBus.getDefault().post(event);
            }
        });
        // Without this, the setChecked(isOriginal) call in refreshView would undo the user's tap.
        original_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isOriginal = isChecked;
            }
        });
        refreshView();
    }

    /**
     * Sums getSize over the ticked items only, for example 1000 + 2048 = 3048 for two ticked
     * images, and formats that through StorageUtils.size into the original-size label.
     */
    private void refreshView() {
        adapter.notifyDataSetChanged();
        int imageSize=0;
        for(GalleryInfo info:datas){
            if(info.isCheck()){
                imageSize+=info.getSize();
            }
        }
        original_check.setText(String.format(original,StorageUtils.size(imageSize)));
        original_check.setChecked(isOriginal);
        // One-based counter, for example the third of five items shows "3/5".
        getCustomActionBar().setTitle((viewPager.getCurrentItem() + 1) + "/" + datas.size());
        // Makes onCreateOptionsMenu run again, so the send item follows the new count.
        getCustomActionBar().invalidateOptionsMenu();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after every refreshView.
        getMenuInflater().inflate(R.menu.chat_gallary, menu);
        int count = getCountSelect();
        final MenuItem actionSend = menu.findItem(com.branoro.wrap.R.id.action_send);
        // The caller's title, or gallery_send as a fallback, is stored back into optionsMenuTitle
        // so later rebuilds reuse it. It is formatted with the ticked count and the total, for
        // example 2 and 5.
        if (TextUtils.isEmpty(optionsMenuTitle)) {
            optionsMenuTitle = this.gallery_send;
        }
        // With nothing ticked there is nothing to send, so the item is hidden.
        actionSend.setVisible(count > 0);
        actionSend.setTitle(String.format(optionsMenuTitle, count, datas.size()));
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.branoro.wrap.R.id.action_send) {
            Intent intent = new Intent();
            intent.putExtra("files", getPathSelect());
            // Reads the check box, which refreshView keeps equal to isOriginal.
            intent.putExtra("original", original_check.isChecked());
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private int getCountSelect() {
        int count = 0;
        for(GalleryInfo info: datas) {
            if (info.isCheck()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Paths come out in list order, not in the order they were ticked.
     */
    private ArrayList<String> getPathSelect() {
        ArrayList<String> paths = new ArrayList<>();
        for(GalleryInfo info: datas) {
            if(info.isCheck()){
                paths.add(info.getData());
            }
        }
        return paths;
    }

    /**
     * Unlike the back button, this returns no data at all.
     */
    void cancel() {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    void showImageView(PhotoView photoView ,String path) {
        File file = new File(path);
        // Loads the local file scaled to fit. A placeholder shows while loading, and an error
        // drawable shows if the load fails.
        GlideApp.with(photoView.getContext())
                .load(file)
                .fitCenter()
                .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                .error(R.drawable.chat_image_download_failed)
                .into(photoView);
    }

    private class PhotoPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is created for each page, filled to the container size, and returned
            // as the page key.
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            showImageView(photoView,datas.get(position).getData());
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The zoom is reset before removal so a reused view does not keep a previous scale.
            if (object instanceof PhotoView) {
                ((PhotoView) object).setScale(1.0f);
            }
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity is the whole match.
            return view == object;
        }
    }
}
