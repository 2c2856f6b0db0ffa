/*
 * Shows a group's QR code and lets the user share it. onCreate reads the group id, name, head info
 * and TeamInfo from the intent extras. afterView then sets the title, the name and both head
 * images, and calls loadData. loadData renders a code for the text "<package>#groupchat#<sid>" on
 * an io thread and shows it in qrcode on the main thread. The share menu item opens
 * McShareDialogFragment, and the chosen target gets an image file saved from the view_qr_code
 * container. onCreate's body runs inside try/finally, so ThemeAspect.setActivityTheme gets the
 * join point even when the body throws.
 */
package com.branoro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.DiffBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.fragment.McShareDialogFragment;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.VCardUtil;
import com.solrorix.dc.aop.ThemeAspect;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 群组二维码
 */
public class GroupQrCodeActivity extends McBaseActivity {
    @BindView(com.branoro.wrap.R.id.name)
    TextView name;// 群名字
    @BindView(com.solrorix.dc.R.id.qrcode)
    ImageView qrcode;// 二维码
    @BindView(com.branoro.R.id.icon)
    ImageView icon;// 头像
    /**
     * Second copy of the group head shown with the code. afterView fills it with
     * GlideUtil.loadGroupHead when DiffBean reports isMission5, and with loadRoundCornerHead
     * otherwise.
     */
    @BindView(com.solrorix.dc.R.id.group_qr_logo)
    ImageView group_qr_logo;
    /**
     * Group id from SID_EXTRA. It ends the code's payload and, hashed, names the shared image
     * file. When the extra is absent it stays null, and both uses see the text "null".
     */
    String sid;
    String nameStr;
    String chatsetting_qr;
    /**
     * Either a bundled head key starting with group_head_01 to group_head_06, or any other value,
     * which loadRoundCornerHead hands to Glide as the load model.
     */
    String headInfo;
    TeamInfo teamInfo;
    /**
     * Container passed to BitmapUtil.viewSaveToImage when sharing; the saved result of this view,
     * not the qrcode bitmap alone, is what gets shared.
     */
    @BindView(com.solrorix.dc.R.id.view_qr_code)
    View view_qr_code;
    /**
     * Intent extra keys read in onCreate. Each is optional, and a missing key leaves its field
     * null.
     */
    public static final String SID_EXTRA = "sid";
    public static final String NAME_STR_EXTRA = "nameStr";
    public static final String HEAD_INFO_EXTRA = "headInfo";
    public static final String TEAM_INFO_EXTRA = "teamInfo";

    // Join point used by the theme aspect around onCreate
    private static final JoinPoint.StaticPart ON_CREATE_JOIN_POINT = createOnCreateJoinPoint();

    /**
     * Builds the static join point that describes onCreate's execution for ThemeAspect. It runs
     * once, when the class is initialised.
     */
    private static JoinPoint.StaticPart createOnCreateJoinPoint() {
        Factory factory = new Factory("GroupQrCodeActivity.java", GroupQrCodeActivity.class);
        return factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.GroupQrCodeActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 81);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before the try block so the finally clause can hand this same join point to the
        // aspect.
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        try {
            super.onCreate(savedInstanceState);
            setContentView(com.solrorix.dc.R.layout.activity_group_qrcode);
            ButterKnife.bind(this);
            // getExtras returns null when the activity was started without extras, hence the
            // check.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey(SID_EXTRA)) {
                    sid = bundle.getString(SID_EXTRA);
                }
                if (bundle.containsKey(NAME_STR_EXTRA)) {
                    nameStr = bundle.getString(NAME_STR_EXTRA);
                }
                if (bundle.containsKey(HEAD_INFO_EXTRA)) {
                    headInfo = bundle.getString(HEAD_INFO_EXTRA);
                }
                if (bundle.containsKey(TEAM_INFO_EXTRA)) {
                    teamInfo = bundle.getParcelable(TEAM_INFO_EXTRA);
                }
            }
            // Read before afterView, which uses it as the action bar title.
            chatsetting_qr = getString(com.solrorix.dc.R.string.chatsetting_qr);
            afterView();
        } finally {
            ThemeAspect.aspectOf().setActivityTheme(joinPoint);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.solrorix.dc.R.menu.qrcode, menu);
        // Forces the share item visible whatever the menu resource declares; onOptionsItemSelected
        // handles the tap.
        menu.findItem(com.branoro.wrap.R.id.action_share).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    void afterView() {
        getCustomActionBar().setTitle(chatsetting_qr);
        getCustomActionBar().showBottomLine(true);
        name.setText(nameStr);
        GlideUtil.loadGroupHead(icon, teamInfo, false);
        if (DiffBean.getInstance().isMission5()) {
            GlideUtil.loadGroupHead(group_qr_logo, teamInfo, false);
        } else {
            loadRoundCornerHead();
        }
        loadData(300);
    }

    /**
     * 生成二维码
     *
     * @param width 尺寸
     */
    void loadData(final int width) {
        // The loading indicator shown here is hidden again in both the success and the error
        // callback.
        showLoading();
        // fromCallable defers the work until subscription. subscribeOn moves it to an io thread
        // and observeOn brings the bitmap back to the main thread for the view.
        // bindUntilEvent(DESTROY) disposes the chain when the activity is destroyed, so no
        // callback touches views after that.
        Flowable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                int needWidth = VCardUtil.completeWidth(width, getResources());
                // Only the last vCard field is filled. For sid "42" the encoded text is the
                // package name followed by "#groupchat#42".
                Intent intent = VCardUtil.createVcardData(null, null, null, null, null, null, getPackageName() + "#groupchat#" + sid);
                return VCardUtil.createVcard2DCode(context, intent, needWidth);
            }
        }).compose(this.<Bitmap>bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                hideLoading();
                refreshView(bitmap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Failures are only logged; qrcode keeps whatever image it already had.
                hideLoading();
                MLog.e(throwable);
            }
        });
    }

    private Flowable<Integer> getWidthFlowable() {
        int width = VCardUtil.completeWidth(android.R.attr.width, getResources());
        return Flowable.just(width);
    }

    private Flowable<Intent> getVcardDataFlowable() {
        Intent intent = VCardUtil.createVcardData(null, null, null, null, null, null, getPackageName() + "#groupchat#" + sid);
        return Flowable.just(intent);
    }

    /**
     * A null bitmap leaves the current image in place.
     */
    void refreshView(Bitmap bitmap) {
        if (bitmap != null) {
            qrcode.setImageBitmap(bitmap);
        }
    }

    //分享
    private McShareDialogFragment getShareFragment() {
        // A fresh dialog is built each time the share item is picked.
        McShareDialogFragment fragment = McShareDialogFragment.newInstance();
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.branoro.wrap.R.id.action_share) {
            McShareDialogFragment fragment = getShareFragment();
            fragment.setOnShareListener(new McShareDialogFragment.OnShareListener() {
                @Override
                public void onShare(final McShareDialogFragment.Type type) {
                    // The file name is the decimal hashCode of the sid text, so one group always
                    // yields the same name; for example, sid "1" gives "49". The chain subscribes
                    // on the main thread, so the map step that saves view_qr_code runs on the UI
                    // thread.
                    Observable.just(String.valueOf(String.valueOf(sid).hashCode())).subscribeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                        }
                    }).subscribeOn(AndroidSchedulers.mainThread()).map(new Function<String, String>() {
                        @Override
                        public String apply(String name) throws Exception {
                            // Returns the saved file's path. The filter below treats an empty or
                            // null result as failure.
                            return BitmapUtil.viewSaveToImage(name, view_qr_code);
                        }
                    }).filter(new Predicate<String>() {
                        @Override
                        public boolean test(String s) throws Exception {
                            // Hides the loading indicator for every save result. A null or empty
                            // path is dropped here, so nothing is shared and no error reaches the
                            // error consumer.
                            hideLoading();
                            return !TextUtils.isEmpty(s);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(@NonNull String path) throws Exception {
                            // Mission opens ContactChooserActivity with the path. The other four
                            // cases share the file through a Umeng ShareAction and differ only in
                            // the SHARE_MEDIA platform. Any other type does nothing.
                            switch (type) {
                                case Mission: {
                                    // Opens the contact chooser in a new task, with isChoonse
                                    // false, action SHARE_TO_MEIXIN and the saved image's path.
                                    ContactChooserActivity.intent(GroupQrCodeActivity.this)
                                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .isChoonse(false)
                                            .actionType(OrganizationActionType.SHARE_TO_MEIXIN)
                                            .qrCodePath(path)
                                            .start();
                                }
                                break;
                                case Moments: {
                                    ShareAction shareAction = new ShareAction(GroupQrCodeActivity.this);
                                    shareAction.withMedia(new UMImage(GroupQrCodeActivity.this, new File(path)));
                                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                                }
                                break;
                                case WeChat: {
                                    ShareAction shareAction = new ShareAction(GroupQrCodeActivity.this);
                                    shareAction.withMedia(new UMImage(GroupQrCodeActivity.this, new File(path)));
                                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
                                }
                                break;
                                case QQ: {
                                    ShareAction shareAction = new ShareAction(GroupQrCodeActivity.this);
                                    shareAction.withMedia(new UMImage(GroupQrCodeActivity.this, new File(path)));
                                    shareAction.setPlatform(SHARE_MEDIA.QQ).share();
                                }
                                break;
                                case QZone: {
                                    ShareAction shareAction = new ShareAction(GroupQrCodeActivity.this);
                                    shareAction.withMedia(new UMImage(GroupQrCodeActivity.this, new File(path)));
                                    shareAction.setPlatform(SHARE_MEDIA.QZONE).share();
                                }
                                break;
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors from saving or sharing are only logged.
                            MLog.e(throwable);
                        }
                    });
                }
            });
            fragment.show(getSupportFragmentManager());
        }
        // super runs for every item, the share item included, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads group_qr_logo with rounded corners of 5dp, converted to pixels, and no margin. The
     * prefix of headInfo picks a bundled drawable. Null, empty or "group_head_01…" gives
     * group_head_01, and "group_head_04_x" gives group_head_04. Anything else leaves resId at 0.
     */
    void loadRoundCornerHead() {
        int resId = 0;
        // isEmpty is tested first, so startsWith is never called on a null headInfo.
        if (TextUtils.isEmpty(headInfo) || headInfo.startsWith("group_head_01")) {
            resId = com.solrorix.dc.R.drawable.group_head_01;
        } else if (headInfo.startsWith("group_head_02")) {
            resId = com.solrorix.dc.R.drawable.group_head_02;
        } else if (headInfo.startsWith("group_head_03")) {
            resId = com.solrorix.dc.R.drawable.group_head_03;
        } else if (headInfo.startsWith("group_head_04")) {
            resId = com.solrorix.dc.R.drawable.group_head_04;
        } else if (headInfo.startsWith("group_head_05")) {
            resId = com.solrorix.dc.R.drawable.group_head_05;
        } else if (headInfo.startsWith("group_head_06")) {
            resId = com.solrorix.dc.R.drawable.group_head_06;
        }

        // resId 0 means no bundled match, so headInfo itself becomes the Glide model, with the
        // launcher icon as placeholder.
        if (resId == 0) {
            GlideApp.with(this)
                    .load(headInfo)
                    .placeholder(com.solrorix.dc.R.drawable.ic_launcher)
                    .transform(new RoundedCornersTransformation(ScreenUtil.dip2px(this, 5.0F), 0))
                    .into(group_qr_logo);
        } else {
            GlideApp.with(this)
                    .load(resId)
                    .placeholder(com.solrorix.dc.R.drawable.ic_launcher)
                    .transform(new RoundedCornersTransformation(ScreenUtil.dip2px(this, 5.0F), 0))
                    .into(group_qr_logo);
        }
    }
}
