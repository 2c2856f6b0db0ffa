/*
 * Shows one or more PDFs in a swipeable pager with a page counter and previous/next buttons.
 * onCreate reads the intent extras, optionally lays a watermark over the container, and calls
 * afterViews. afterViews turns whichever source is present into a list of PdfEntity items for
 * PdfViewPageAdapter. The sources are tried in order: a JSON array, then a list of URLs, then a
 * single path; with none the activity closes. The bottom bar with the buttons is hidden for a
 * single path and for lists of one item or fewer.
 */
package com.branoro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.branoro.adapter.PdfViewPageAdapter;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.ToastBean;
import com.branoro.widget.PdfViewPager;
import com.branoro.widget.watermark.WaterMarkDrawable;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.ThemeAspect;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PdfDisplayActivity extends McBaseActivity{

    public static final String PDFS_JSON ="pdfs_json";
    public static final String PDF_PATH ="path";
    public static final  String PDFS ="pdfs" ;
    public static final  String PDF_TITLE ="title" ;
    public static final String PDF_FROM ="pdf_from";
    /**
     * Filled from the intent in onCreate, and any of them may be null; afterViews uses the first
     * usable source among pdfsJson, pdfs and path.
     */
    String pdfsJson;
    ArrayList<String> pdfs;
    String path;
    String title;
    @BindView(com.branoro.R.id.container)
    public FrameLayout container;
    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.tv_pageno)
    TextView tv_pageno;
    @BindView(R.id.bt_next)
    ImageButton bt_next;
    @BindView(R.id.bt_pre)
    ImageButton bt_pre;
    @BindView(R.id.viewPager)
    PdfViewPager viewPager;
    @BindView(R.id.bottom_action_container)
    View bottomView;

    /**
     * Number shown in tv_pageno at setup; page changes write position + 1 directly instead of
     * updating this field.
     */
    private int page=1;
    public static final int QRC =0x400;
    ArrayList<PdfEntity> pdfEntitys;
    /**
     * One pager item: Gson fills url and title by field name from the JSON, while afterViews
     * always overwrites type with 1 for an item among several, 0 for a lone list item, or 2 for a
     * single path.
     */
    public class PdfEntity implements Serializable{
        public int type;
        public String url;
        public String title;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DifferentBean.getInstance().adjustScreenOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_display);
        // Binding must follow setContentView so the annotated views exist, since container is used
        // just below.
        ButterKnife.bind(this);
        Intent intent=getIntent();
        // Without an intent every source stays null, and afterViews ends in the not-found branch.
        if(intent!=null){
            pdfsJson =intent.getStringExtra(PDFS_JSON);
            pdfs =intent.getStringArrayListExtra(PDFS);
            path =intent.getStringExtra(PDF_PATH);
            title =intent.getStringExtra(PDF_TITLE);
        }
        //showWard 是水印开关 getWaterMark 是显示文字
        boolean isShowWard = DifferentBean.getInstance().showDocMark();
        // The watermark is drawn as the container's foreground so it sits above every page; empty
        // text adds nothing.
        if (isShowWard) {
            String msg = getWaterMark();
            if (!TextUtils.isEmpty(msg)) {
                WaterMarkDrawable drawable = new WaterMarkDrawable(msg);
                container.setForeground(drawable);
            }
        }
        afterViews();
    }

    /**
     * 获取水印文字
     */
    @NonNull
    private String getWaterMark() {
        return WaterMarkHelperKt.getFileWaterMark();
    }

    void afterViews(){
        /*
            设置标题
         */
        getCustomActionBar().setTitle(TextUtils.isEmpty(title)?getString(R.string.other_file):title);
        //布局滑动,是否显示下一页,上一页
        if(!TextUtils.isEmpty(pdfsJson)){
            // Generic types are erased at runtime, so the TypeToken subclass carries
            // ArrayList<PdfEntity> to Gson, letting the elements become PdfEntity objects.
            Type listType = new TypeToken<ArrayList<PdfEntity>>() {}.getType();
            pdfEntitys=new Gson().fromJson(pdfsJson,listType);
            // If the JSON yields null, the counter and bottom bar stay as the layout has them.
            if(pdfEntitys!=null){
                tv_amount.setText(String.valueOf(pdfEntitys.size()));
                refreshTitle();
                // Example: 3 entries set every type to 1 and keep the buttons; 1 entry sets type 0
                // and hides the bar; 0 entries also take the else branch.
                if(pdfEntitys.size()>1){
                    for(PdfEntity entity:pdfEntitys){
                        entity.type=1;
                    }
                }else{
                    //隐藏
                    for(PdfEntity entity:pdfEntitys){
                        entity.type=0;
                    }
                    bottomView.setVisibility(View.GONE);
                }
            }
        }else if(pdfs!=null){
            tv_amount.setText(String.valueOf(pdfs.size()));
            pdfEntitys=new ArrayList();
            if(pdfs.size()>1){
                for (String url:pdfs) {
                    PdfEntity entity = new PdfEntity();
                    entity.url = url;
                    entity.type = 1;
                    pdfEntitys.add(entity);
                }
            }else{
                //隐藏
                for (String url:pdfs) {
                    PdfEntity entity = new PdfEntity();
                    entity.url = url;
                    entity.type = 0;
                    pdfEntitys.add(entity);
                }
                bottomView.setVisibility(View.GONE);
            }
        }else{
            // With no source at all, show a toast, finish, and return so no adapter is built.
            if(TextUtils.isEmpty(path)){
                ToastBean.getInstance().showToast(R.string.file_err_not_found);
                finish();
                return;
            }
            bottomView.setVisibility(View.GONE);
            pdfEntitys=new ArrayList();
            PdfEntity entity = new PdfEntity();
            entity.url = path;
            entity.type = 2;
            pdfEntitys.add(entity);
        }

        PdfViewPageAdapter adapter = new PdfViewPageAdapter(getSupportFragmentManager(), pdfEntitys);
        // Keeps half the items, but at least 2, alive off screen: 3 items give 3/2 = 1, raised to
        // 2, while 10 items give 5.
        if(pdfEntitys!=null&&pdfEntitys.size()>1) {
            int max = pdfEntitys.size() / 2;
            viewPager.setOffscreenPageLimit(max > 2 ? max : 2);
        }
        viewPager.setAdapter(adapter);
        tv_pageno.setText(String.valueOf(page));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so the second page shows 2; the sum is computed first and
                // then turned into text by the empty string.
                tv_pageno.setText(position+1+"");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    @OnClick(R.id.bt_next)
    void clickNext(){
        // ViewPager keeps the requested index inside the adapter's range, so next on the last page
        // and previous on the first leave the page unchanged.
        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
    }

    @OnClick(R.id.bt_pre)
    void clickPre(){
        viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
    }

    private void refreshTitle(){
    }
}
