/*
 * A signature capture screen: callers open it through the navigation helpers, it optionally loads
 * an earlier signature image into the drawing view, and the user can cancel, clear or confirm. On
 * confirm, the drawing is saved to a PNG on an IO thread and optionally watermarked. The file path
 * is then returned to the caller as the result extra "extra_data1". That same key carries the
 * title in, and "extra_data2" carries the earlier image path. The save subscription is kept in a
 * field so onDestroy can dispose it.
 */
package com.jallatro.base.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.framework.lib.consts.FilePathConst;
import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.ImageUtils;
import com.framework.router.facade.Postcard;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.framework.view.iv.signature.SignatureView;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * This route path must match the string built in navigation, which repeats it literally instead of
 * reading it from here.
 */
@Route(name = "签名页面", path = "/base/common/activity/signature")
public class SignatureViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is the default request code for the overloads that take none, so callers should compare
     * against it in onActivityResult.
     */
    public static final int SIGNATURE_REQ_CODE = 3333;
    public static final String ADD_TIPS = "add_tips";
    public static final String IS_ADD_WATER = "is_add_water";
    private SignatureView mSignatureView;
    /**
     * Set from "extra_data2" and stays null when the caller passed an empty history path.
     */
    private String mHistoryPath;
    /**
     * Null until the first confirmed save, and disposed in onDestroy so the result callback does
     * not run after the screen is gone.
     */
    private Disposable mDisposable;

    private boolean mIsAddWaterMark = false;

    /**
     * The title and watermark flag are always put, even when the title is null. The history path
     * and tips are added only when non-empty, so the screen reads null for them and skips the
     * preload and tip display.
     */
    public static void navigation(Activity context, String title, String historyPath, String tips, boolean needWater, int requestCode) {
        Postcard postcard = ARouter.getInstance()
                .build("/base/common/activity/signature")
                .withString("extra_data1", title)
                .withBoolean(IS_ADD_WATER, needWater);
        if (!TextUtils.isEmpty(historyPath)) {
            postcard.withString("extra_data2", historyPath);
        }
        if (!TextUtils.isEmpty(tips)) {
            postcard.withString(ADD_TIPS, tips);
        }
        postcard.navigation(context, requestCode);
    }

    public static void navigation(Activity context, String title, String historyPath, String tips, boolean needWater) {
        navigation(context, title, historyPath, tips, needWater, SIGNATURE_REQ_CODE);
    }

    public static void navigation(final Activity context, final String title, final String historyPath, final boolean needWater) {
        navigation(context, title, historyPath, null, needWater);
    }

    /**
     * The shortest overload resolves to no tips, no watermark and request code 3333 through the
     * chain of overloads above it.
     */
    public static void navigation(final Activity context, final String title, final String historyPath) {
        navigation(context, title, historyPath, false);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_signature_activity;
    }

    /**
     * Overridden with no body, so this screen requests no orientation from this hook.
     */
    @Override
    protected void requestedOrientation() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The left button closes the screen, the E button clears the drawing and the R button
        // saves it (see onClick).
        final Button lBtn = (Button) findViewById(R.id.LButton);
        final Button eBtn = (Button) findViewById(R.id.EButton);
        final Button rBtn = (Button) findViewById(R.id.RButton);

        mSignatureView = (SignatureView) findViewById(R.id.signature);

        eBtn.setText(R.string.clear);
        rBtn.setText(R.string.ok);
        eBtn.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.x30), 0);
        eBtn.setVisibility(View.VISIBLE);
        rBtn.setVisibility(View.VISIBLE);

        lBtn.setOnClickListener(this);
        eBtn.setOnClickListener(this);
        rBtn.setOnClickListener(this);

        String title;
        // The bundle is null when the screen is started without extras. The title then falls back
        // to the sign string, and there is no history image or watermark.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("extra_data1");
            mHistoryPath = bundle.getString("extra_data2");
            mIsAddWaterMark = bundle.getBoolean(IS_ADD_WATER, false);
            String tipStr = bundle.getString(ADD_TIPS);
            // A tip text turns the confirm label into "submit" and shows the text above the
            // drawing area.
            if (!TextUtils.isEmpty(tipStr)) {
                rBtn.setText(R.string.submit);
                TextView tipTv = (TextView) findViewById(R.id.tip_tv);
                tipTv.setVisibility(View.VISIBLE);
                tipTv.setText(tipStr);
            }
        } else {
            title = getString(R.string.sign);
        }

        ((TextView) findViewById(R.id.title)).setText(title);

        // The image is loaded in the background and handed to the signature view once ready, so an
        // earlier signature can be shown again.
        if (!TextUtils.isEmpty(mHistoryPath)) {
            ImageLoaderUtil.getBitmapInBackground(this, mHistoryPath, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    mSignatureView.setBitmap(resource);
                }
            });

        }
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.EButton) {
            mSignatureView.clear();
        } else if (id == R.id.RButton) {
            // With an empty drawing, the confirm tap does nothing and shows no message.
            if (mSignatureView.hasSignature()) {
                createLoadingDialog(false, R.string.please_wait);
                showLoadingDialog();
                // The save runs on Schedulers.io(), and the result is delivered on the main
                // thread, where dialogs and finish() are used.
                mDisposable = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        // Naming the file by the current milliseconds gives a new file per save,
                        // for example "<cache dir>/<millis>.png".
                        String path = FilePathConst.getCompressImageCachePath() + File.separator + System.currentTimeMillis() + ".png";
                        boolean isSuccess = mSignatureView.save(path, false, getResources().getDimensionPixelSize(R.dimen.x10));

                        // The watermark step runs whether or not the save reported success.
                        if (mIsAddWaterMark) {
                            ImageUtils.addWaterRemark(path, "water_remark_icon.png", findDimension(R.dimen.x18), findColor(R.color.watermark_txt), findColor(R.color.watermark_bg));
                        }

                        // An empty string is the failure signal that the consumer checks with
                        // TextUtils.isEmpty.
                        e.onNext(isSuccess ? path : "");
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        dismissLoadingDialog();
                        if (TextUtils.isEmpty(s)) {
                            show("保存失败");
                        } else {
                            // Reusing the launching intent returns its original extras too, with
                            // "extra_data1" now replaced by the saved file path instead of the
                            // title.
                            Intent in = getIntent();
                            in.putExtra("extra_data1", s);
                            setResult(RESULT_OK, in);
                            finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onProcessSuccessResult(final IRequest request, final IResponse response) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check is needed because the field is still null if no save was ever started.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
