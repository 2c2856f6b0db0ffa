/*
 * Lets the user draw over a photo and returns the result as the path of a saved PNG. The photo URI
 * and watermark lines arrive as intent extras, and the photo is loaded into an image view with the
 * watermark transformation applied. An earlier sketch can be restored from an XML file that sits
 * next to a given path. Undo and colour changes go to the drawing view, while finishing merges the
 * drawing onto the photo off the main thread, writes the file and returns its path. Drawing state
 * lives in shared singletons, which finish clears so the next session starts empty.
 */
package com.branoro.activity;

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

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.glide.GlideApp;
import com.branoro.util.DcBitmapUtil;
import com.branoro.utils.BitmapUtil;
import com.branoro.widget.WaterMarkTransformation;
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
import com.solrorix.dc.aop.ThemeAspect;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AfterEffectActivity extends McBaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys: the picture URI string, the watermark line array, and the result key for
     * the saved file path.
     */
    public static final String EXTRA_PICTURE_URI = "pic";
    public static final String EXTRA_WATERMARK_ARRAY = "watermarks";
    public static final String RESULT_PATH = "resultPath";

    private String mPicturePath = null;
    /**
     * Temporary sketch directory under the cache path, deleted in finish. SAVE_DIR has the same
     * name but lives under the package path, where results are written.
     */
    private static final String TEMPORARY_PATH = "/sketch";

    @BindView(com.solrorix.dc.R.id.rg_palette)
    RadioGroup rg_palette;
    @BindView(com.solrorix.dc.R.id.iv_origin_pic)
    ImageView iv_origin_pic;
    @BindView(com.solrorix.dc.R.id.iv_palette_paint)
    ImageView iv_palette_paint;

    private DrawView mDrawView;
    private String[] waterMarks;
    private String pictureUri;

    /**
     * Held so onDestroy can dispose a save that is still running and keep its callbacks off a
     * destroyed activity.
     */
    private Disposable saveDisposable;

    private static JoinPoint.StaticPart joinPointOnCreate = null;
    private static final String SAVE_DIR = "/sketch";

    /**
     * Factory method for Join Point creation.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("AfterEffectActivity.java", AfterEffectActivity.class);
        joinPointOnCreate = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "com.branoro.activity.AfterEffectActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 76);
    }

    static {
        initJoinPoints();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint point = Factory.makeJP(joinPointOnCreate, this, this, savedInstanceState);
        try {
            super.onCreate(savedInstanceState);
            setContentView(com.solrorix.dc.R.layout.activity_after_effect);
            ButterKnife.bind(this);
            // Both extras are optional; if the picture URI is missing, initDrawData loads no
            // photo.
            if (getIntent().hasExtra(EXTRA_WATERMARK_ARRAY)) {
                waterMarks = getIntent().getStringArrayExtra(EXTRA_WATERMARK_ARRAY);
            }

            if (getIntent().hasExtra(EXTRA_PICTURE_URI)) {
                pictureUri = getIntent().getStringExtra(EXTRA_PICTURE_URI);
            }

            mDrawView = (DrawView) findViewById(com.solrorix.dc.R.id.draw_view);
            // This black is replaced right away by initToolBar, which selects red.
            mDrawView.changePaintColor(Color.BLACK);
            initToolBar();
            initDrawData();
        } finally {
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    private void initToolBar() {

        findViewById(com.branoro.R.id.actionbar_back).setOnClickListener(this);
        findViewById(com.solrorix.dc.R.id.action_undo).setOnClickListener(this);
        findViewById(com.solrorix.dc.R.id.action_finish).setOnClickListener(this);
        rg_palette.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                choosePaletteColor(checkedId);
            }
        });
        // Applies red directly rather than through the radio group, so the checked state of the
        // radio buttons is not changed here.
        choosePaletteColor(com.solrorix.dc.R.id.palette_red);

    }

    /**
     * Sets both the stroke colour and the paint icon. An id outside the five palette ids leaves
     * both unchanged.
     */
    private void choosePaletteColor(int checkedId) {

        switch (checkedId) {
            case com.solrorix.dc.R.id.palette_red:
                iv_palette_paint.setImageResource(com.solrorix.dc.R.drawable.bi_red);
                mDrawView.changePaintColor(getResources().getColor(com.solrorix.dc.R.color.palette_red));
                break;

            case com.solrorix.dc.R.id.palette_orange:
                mDrawView.changePaintColor(getResources().getColor(com.solrorix.dc.R.color.palette_orange));
                iv_palette_paint.setImageResource(com.solrorix.dc.R.drawable.bi_orange);
                break;

            case com.solrorix.dc.R.id.palette_yellow:
                mDrawView.changePaintColor(getResources().getColor(com.solrorix.dc.R.color.palette_yellow));
                iv_palette_paint.setImageResource(com.solrorix.dc.R.drawable.bi_yellow);
                break;
            case com.solrorix.dc.R.id.palette_green:
                mDrawView.changePaintColor(getResources().getColor(com.solrorix.dc.R.color.palette_green));
                iv_palette_paint.setImageResource(com.solrorix.dc.R.drawable.bi_green);

                break;
            case com.solrorix.dc.R.id.palette_blue:
                iv_palette_paint.setImageResource(com.solrorix.dc.R.drawable.bi_blue);
                mDrawView.changePaintColor(getResources().getColor(com.solrorix.dc.R.color.palette_blue));

                break;
        }

    }

    private void initDrawData() {

        // The optional path extra names a saved picture whose sketch data sits in an XML file with
        // the same base name.
        mPicturePath = getIntent().getStringExtra("path");

        if (mPicturePath != null) {
            Log.e("restore_path", mPicturePath);
            // Swaps the last three characters for xml, so /sketch/123.png becomes /sketch/123.xml.
            // The path needs at least three characters.
            String xmlPath = mPicturePath.substring(0,mPicturePath.length()-3) + "xml";
            DrawDataUtils.getInstance().structureReReadXMLData("file://" + xmlPath);

            // Draws the data just read into the shared singleton, then registers it with the view
            // as a command.
            mDrawView.drawFromData();
            mDrawView.addCommand();
        }

        if(pictureUri !=null){
            GlideApp.with(this).load(Uri.parse(pictureUri)).fitCenter().transform(new WaterMarkTransformation(this,waterMarks)).into(iv_origin_pic);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back returns RESULT_OK with no path extra, so the caller gets no RESULT_PATH in this
            // case.
            case com.branoro.R.id.actionbar_back:
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
                break;
            case com.solrorix.dc.R.id.action_undo:
                // Undo is signalled through the canvas code and applied when invalidate causes a
                // redraw.
                mDrawView.setCanvasCode(SketchCanvasAction.CANVAS_UNDO);
                mDrawView.invalidate();
                break;
            case com.solrorix.dc.R.id.action_finish:
                save();
                break;
        }
    }

    @Override
    public void finish() {
        // Both the back handler and a successful save end here, so the shared drawing singletons
        // and the temporary cache directory are cleared once per session.
        super.finish();
        dataReset();
        stateReset();
        File temporaryFile = new File(URL.CACHE_PATH + TEMPORARY_PATH);
        if (temporaryFile.exists()) {
            SketchFileUtils.delete(temporaryFile);
        }
    }

    /**
     * 清除数据
     */
    private void dataReset() {
        // The draw data and command lists are singletons that outlive the activity. Without
        // clearing them, the next editor would start with this session's strokes and undo history.
        DrawDataUtils.getInstance().getSaveDrawDataList().clear();
        DrawDataUtils.getInstance().getShearDrawDataList().clear();
        CommandUtils.getInstance().getRedoCommandList().clear();
        CommandUtils.getInstance().getUndoCommandList().clear();
    }

    /**
     * 清除单例类数据
     */
    private void stateReset() {
        PathState.getInstance().destroy();
        LineState.getInstance().destroy();
        RectangleState.getInstance().destroy();
        CircleState.getInstance().destroy();
        EraserState.getInstance().destroy();
        // Unlike the other states, ShearState is fetched with the current view.
        ShearState.getInstance(mDrawView).destroy();
    }

    @Override
    protected void onDestroy() {
        if (saveDisposable != null) {
            saveDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Shows the loading indicator, then builds the bitmap and writes it on an io thread. Success
     * and failure both hide the indicator on the main thread.
     */
    private void save() {
        showLoading();

        saveDisposable = Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                final Bitmap drawBitmap = mDrawView.getBitmap();
                // If the image view holds no BitmapDrawable, for example before the photo has
                // loaded, this call fails and the error consumer logs it.
                final Bitmap background = ((BitmapDrawable) iv_origin_pic.getDrawable()).getBitmap();
                // With no strokes recorded, the photo is saved unchanged and the merge is skipped.
                if (DrawDataUtils.getInstance().getSaveDrawDataList().size() > 0) {
                    return DcBitmapUtil.merge(background, drawBitmap);
                } else {
                    return background;
                }
            }
        }).map(new Function<Bitmap, String>() {
            @Override
            public String apply(Bitmap bitmap) throws Exception {
                // Named by the current time in milliseconds, under the sketch directory of the
                // package path.
                String filePath = URL.PACKAGE_PATH + SAVE_DIR + File.separator + System.currentTimeMillis() + ".png";
                BitmapUtil.saveBitmap(bitmap, filePath);
                return filePath;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String filePath) throws Exception {
                AfterEffectActivity.this.hideLoading();

                Intent intent = new Intent();
                intent.putExtra(RESULT_PATH, filePath);
                setResult(RESULT_OK, intent);
                mPicturePath = null;
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure the activity stays open and no result is set, so the user can tap
                // finish again.
                AfterEffectActivity.this.hideLoading();
                MLog.e(throwable);
            }
        });
    }
}
