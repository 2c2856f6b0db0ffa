/*
 * Lets the user draw over a photo and save the result as a PNG. onCreate reads the picture URI,
 * watermark texts and graffiti flag from the intent, binds the views and sets up the toolbar and
 * palette. It then loads the picture through Glide with the watermarks applied and, when a "path"
 * extra is given, restores earlier strokes from an XML file next to it. Saving runs on an io
 * thread: it merges the drawing onto the shown bitmap when strokes exist, writes the file and
 * returns its path as RESULT_PATH. Every call to finish clears the shared stroke, command and
 * tool-state objects and deletes the temporary sketch folder.
 */
package com.drarezo.web.camera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.web.camera.util.DcBitmapUtil;
import com.drarezo.web.camera.widget.WaterMarkTransformation;
import com.drarezo.web.camera.widget.sketchpad.DrawView;
import com.drarezo.web.camera.widget.sketchpad.state.CircleState;
import com.drarezo.web.camera.widget.sketchpad.state.EraserState;
import com.drarezo.web.camera.widget.sketchpad.state.LineState;
import com.drarezo.web.camera.widget.sketchpad.state.PathState;
import com.drarezo.web.camera.widget.sketchpad.state.RectangleState;
import com.drarezo.web.camera.widget.sketchpad.state.ShearState;
import com.drarezo.web.camera.widget.sketchpad.type.SketchCanvasAction;
import com.drarezo.web.camera.widget.sketchpad.utils.CommandUtils;
import com.drarezo.web.camera.widget.sketchpad.utils.DrawDataUtils;
import com.drarezo.web.camera.widget.sketchpad.utils.SketchFileUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.glide.GlideApp;
import com.branoro.utils.BitmapUtil;
import com.solrorix.dc.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;

public class AfterEffectActivity extends McBaseActivity implements View.OnClickListener{

    /**
     * Extra key under which the saved PNG path goes back to the caller; it is set only after a
     * successful save.
     */
    public static final String RESULT_PATH ="resultPath";

    /**
     * Folder under URL.CACHE_PATH that finish deletes along with its contents.
     */
    private static final String TEMPORARY_PATH = "/sketch";

    /**
     * 自定义
     *  功能布局
     */
    @BindView(R.id.rg_palette)
    RadioGroup rg_palette;

    /**
     * Preview of the selected pen colour, swapped by choosePaletteColor.
     */
    @BindView(R.id.iv_palette_paint)
    ImageView iv_palette_paint;

    /**
     * Shows the loaded picture; save casts its drawable to BitmapDrawable to get the background
     * bitmap.
     */
    @BindView(R.id.iv_origin_pic)
    ImageView iv_origin_pic;

    /**
     * Set from the "path" extra to restore an earlier drawing, and set back to null after a
     * successful save.
     */
    private String mPicturePath = null;

    /**
     * Folder under URL.PACKAGE_PATH where saved PNGs are written, each named by the current time
     * in milliseconds.
     */
    private static final String SAVE_DIR = "/sketch";

    public static final String EXTRA_PICTURE_URI = "pic";
    public static final String EXTRA_WATERMARK_ARRAY = "watermarks";
    public static final String EXTRA_USE_GRAFFITI = "useGraffiti";

    /**
     * Watermark texts handed to WaterMarkTransformation; stays null when the extra is absent.
     */
    private String[] waterMarks;
    private String pictureUri;

    /**
     * When false, the drawing view and pen panel keep their layout visibility and save ignores any
     * strokes.
     */
    private boolean useGraffiti = false;
    private DrawView mDrawView;

    /**
     * Kept so onDestroy can cancel a save that is still running.
     */
    private Disposable saveDisposable;

    private View paintContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_after_effect);

        ButterKnife.bind(this);

        if(getIntent().hasExtra(EXTRA_WATERMARK_ARRAY)){
            waterMarks=getIntent().getStringArrayExtra(EXTRA_WATERMARK_ARRAY);
        }
        if(getIntent().hasExtra(EXTRA_PICTURE_URI)){
            pictureUri=getIntent().getStringExtra(EXTRA_PICTURE_URI);
        }

        if(getIntent().hasExtra(EXTRA_USE_GRAFFITI)){
            useGraffiti=getIntent().getBooleanExtra(EXTRA_USE_GRAFFITI,false);
        }

        mDrawView = (DrawView) findViewById(R.id.draw_view);
        paintContainer=findViewById(R.id.out_css_paint_container);
        // Black is only the starting colour; initToolBar selects red right after.
        mDrawView.changePaintColor(Color.BLACK);

        if(useGraffiti) {
            mDrawView.setVisibility(View.VISIBLE);
            paintContainer.setVisibility(View.VISIBLE);
        }

        // Must run after mDrawView is assigned, because choosePaletteColor changes its paint.
        initToolBar();

        initDrawData();

    }

    /**
     * Sends the back, undo and finish buttons to onClick and palette changes to
     * choosePaletteColor; the direct call for red sets the pen and preview before the user picks
     * anything.
     */
    private void initToolBar() {
        findViewById(com.branoro.R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.action_undo).setOnClickListener(this);
        this.findViewById(R.id.action_finish).setOnClickListener(this);
        rg_palette.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                choosePaletteColor(checkedId);
            }
        });
        choosePaletteColor(R.id.palette_red);
    }

    /**
     * Maps a palette radio id to both the pen colour and the matching preview image; an id not
     * listed changes nothing.
     */
    private void choosePaletteColor(int checkedId){
        switch (checkedId){
            case R.id.palette_red:
                iv_palette_paint.setImageResource(R.drawable.bi_red);
                mDrawView.changePaintColor(getResources().getColor(R.color.palette_red));
                break;
            case R.id.palette_yellow:
                mDrawView.changePaintColor(getResources().getColor(R.color.palette_yellow));
                iv_palette_paint.setImageResource(R.drawable.bi_yellow);
                break;
            case R.id.palette_green:
                mDrawView.changePaintColor(getResources().getColor(R.color.palette_green));
                iv_palette_paint.setImageResource(R.drawable.bi_green);
                break;
            case R.id.palette_blue:
                iv_palette_paint.setImageResource(R.drawable.bi_blue);
                mDrawView.changePaintColor(getResources().getColor(R.color.palette_blue));
                break;
            case R.id.palette_orange:
                mDrawView.changePaintColor(getResources().getColor(R.color.palette_orange));
                iv_palette_paint.setImageResource(R.drawable.bi_orange);
                break;
        }
    }

    private void initDrawData() {

        /*文件存放路径*/
        mPicturePath = getIntent().getStringExtra("path");


        if (mPicturePath != null) {
            Log.e("restore_path",mPicturePath);

            /*重新绘制的时候 读取路径xml文件 设置画布数据*/
            String drawDataPath = mPicturePath.substring(0,mPicturePath.length()-3 ) + "xml";
            DrawDataUtils.getInstance().structureReReadXMLData("file://" + drawDataPath);
            mDrawView.drawFromData();
            mDrawView.addCommand();
        }
        // Loads only when a URI was passed; the watermark array may be null here.
        if(pictureUri!=null) {
            GlideApp.with(this).
                    load(Uri.parse(pictureUri)).
                    fitCenter().
                    transform(new WaterMarkTransformation(this, waterMarks)).
                    into(iv_origin_pic);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Setting the undo action alone does not repaint; invalidate makes the view redraw
            // with it.
            case R.id.action_undo:
                mDrawView.setCanvasCode(SketchCanvasAction.CANVAS_UNDO);
                mDrawView.invalidate();
                break;
            case R.id.action_finish:
                save();
                break;
            // Back also returns RESULT_OK, but with no RESULT_PATH, so callers must check for the
            // extra rather than the result code.
            case com.branoro.R.id.actionbar_back:
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        dataReset();
        stateReset();
        // Removes only the cache sketch folder; saved PNGs under PACKAGE_PATH stay.
        File fs = new File(URL.CACHE_PATH+TEMPORARY_PATH);
        if (fs.exists()) {
            SketchFileUtils.delete(fs);
        }
    }

    /**
     * These lists are held by getInstance() objects, not by this activity, so without clearing
     * they would outlive it.
     */
    private void dataReset() {
        DrawDataUtils.getInstance().getSaveDrawDataList().clear();
        DrawDataUtils.getInstance().getShearDrawDataList().clear();
        CommandUtils.getInstance().getRedoCommandList().clear();
        CommandUtils.getInstance().getUndoCommandList().clear();
    }

    private void stateReset() {
        PathState.getInstance().destroy();
        LineState.getInstance().destroy();
        RectangleState.getInstance().destroy();
        CircleState.getInstance().destroy();
        EraserState.getInstance().destroy();
        // ShearState is the only state whose instance is fetched with the draw view.
        ShearState.getInstance(mDrawView).destroy();
    }

    /**
     * Disposing keeps a pending save from calling hideLoading, setResult or finish on a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (saveDisposable != null) {
            saveDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Shows loading, builds and writes the bitmap on the io scheduler, then delivers the path on
     * the main thread; an exception thrown in the callable or the map goes to the error consumer.
     */
    private void save() {
        showLoading();
        saveDisposable = Observable
                .fromCallable(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        Bitmap graffitiBitmap=mDrawView.getBitmap();
                        Bitmap backgroundBitmap= ((BitmapDrawable)iv_origin_pic.getDrawable()).getBitmap();
                        // Merges only when strokes were saved and graffiti is on; graffiti mode
                        // with no strokes saves the plain picture unchanged.
                        if(DrawDataUtils.getInstance().getSaveDrawDataList().size()>0&&useGraffiti){
                            return DcBitmapUtil.merge(backgroundBitmap,graffitiBitmap);
                        }else{
                            return backgroundBitmap;
                        }
                    }
                })
                .map(new Function<Bitmap, String>() {

                    @Override
                    public String apply(Bitmap bitmap) throws Exception {
                        // Gives, for example, PACKAGE_PATH + "/sketch/" + millis + ".png", so
                        // saves in different milliseconds do not overwrite each other.
                        String path = URL.PACKAGE_PATH+ SAVE_DIR + File.separator +System.currentTimeMillis()+".png";
                        BitmapUtil.saveBitmap(bitmap,path);
                        return path;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        hideLoading();
                        Intent intent=new Intent();
                        intent.putExtra(RESULT_PATH,path);
                        setResult(RESULT_OK, intent);
                        mPicturePath = null;
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the loading indicator is hidden and the activity stays open
                        // with no result set, so finish can be tapped again.
                        hideLoading();
                        MLog.e(throwable);
                    }
                });

    }

}
