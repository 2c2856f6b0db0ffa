/*
 * Shows a contact's business card as a QR code and lets the user share it. On create, the intent's
 * uid, appkey and departmentNumber drive an organization lookup. The returned OrganizationUser
 * fills the name, subtitle and avatar views, then feeds a background job that builds vCard data
 * and encodes it as a bitmap. Whether mobile and mail go into the vCard is decided by rank, which
 * defers to OrganizationAspect. The share menu renders the QR view to an image and hands its path
 * to a social platform or to the contact chooser.
 */
package com.branoro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.core.impl.Organization;
import com.branoro.fragment.McShareDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.OrgUtils;
import com.branoro.utils.VCardUtil;
import com.solrorix.dc.aop.OrganizationAspect;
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

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MyQrCodeActivity extends McBaseActivity {

    /**
     * Static join point descriptors, filled once by initJoinPoints in the static initializer, so
     * each onCreate or rank call only has to build a per-call JoinPoint from them.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint = null;
    private static JoinPoint.StaticPart rankJoinPoint = null;

    @BindView(com.branoro.R.id.icon)
    ImageView icon;
    @BindView(com.branoro.wrap.R.id.name)
    TextView name;
    @BindView(com.solrorix.dc.R.id.position)
    TextView position;
    @BindView(com.solrorix.dc.R.id.qrcode)
    public ImageView qrcode;
    @BindView(com.solrorix.dc.R.id.view_qr_code)
    View qrCodeView;

    @BindView(com.solrorix.dc.R.id.my_qr_logo)
    ImageView myQrlogo;

    /**
     * Null until loadUser succeeds; updateViews and the QR job both dereference it, so they must
     * only run after it is set.
     */
    public OrganizationUser organizationUser;
    /**
     * Read from the launching intent in init; uid also keys both avatar images, the chat link
     * inside the vCard and the text passed when saving the shared image.
     */
    String uid;
    String appkey;
    String departmentNumber;

    static {
        initJoinPoints();
    }

    /**
     * 织入切面所需的连接点信息
     */
    private static void initJoinPoints() {
        // Each descriptor records the intercepted method's declaring type, parameter type and
        // name, and return type, matching onCreate and rank below.
        Factory factory = new Factory("MyQrCodeActivity.java", MyQrCodeActivity.class);
        onCreateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.MyQrCodeActivity", "android.os.Bundle",
                "savedInstanceState", "", "void"), 68);
        rankJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "rank", "com.branoro.activity.MyQrCodeActivity",
                "com.branoro.model.OrganizationUser", "organizationUser", "", "boolean"), 110);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The join point is built before any work so the theme aspect in the finally block
        // receives this activity and its saved state.
        JoinPoint point = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        // The try/finally makes setActivityTheme run after super.onCreate and init, even if either
        // of them throws.
        try {
            super.onCreate(savedInstanceState);
            init();
        } finally {
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    private void init() {
        // The layout must be set before ButterKnife.bind, which looks the bound views up in it; a
        // missing required view makes bind throw.
        setContentView(com.solrorix.dc.R.layout.activity_my_qr_code);
        ButterKnife.bind(this);
        // Extras are read before loadUser because the lookup sends them; a missing extra stays
        // null.
        uid = getIntent().getStringExtra("uid");
        appkey = getIntent().getStringExtra("appkey");
        departmentNumber = getIntent().getStringExtra("departmentNumber");
        getCustomActionBar().setTitle(getString(com.solrorix.dc.R.string.chatsetting_qr));
        loadUser();

    }


    private void loadUser() {
        // Results are moved to the main thread because the success path writes to views.
        Organization.getInstance(MyQrCodeActivity.this)
                .getUser(OrgRequestHeaderBuilder.max(), uid, appkey, departmentNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastBean.getInstance().showToast("OrganizationUser is null!");
                        finish();
                    }
                })
                .subscribe(new Consumer<OrganizationUser>() {
                    @Override
                    public void accept(OrganizationUser organizationUser) throws Exception {
                        // The user is stored before updateViews, which reads it and starts the QR
                        // build.
                        MyQrCodeActivity.this.organizationUser = organizationUser;
                        updateViews();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * 是否可以显示手机号和邮箱，由组织切面决定
     */
    private boolean rank(OrganizationUser organizationUser) {
        // rank returns whatever OrganizationAspect decides for this user; a true result lets
        // loadData put mobile and mail into the vCard.
        JoinPoint point = Factory.makeJP(rankJoinPoint, this, this, organizationUser);
        return rankAdvice(this, organizationUser, point, OrganizationAspect.aspectOf(),
                (ProceedingJoinPoint) point);
    }

    private static boolean rankAdvice(MyQrCodeActivity activity, OrganizationUser organizationUser,
            JoinPoint thisJoinPoint, OrganizationAspect aspect, ProceedingJoinPoint joinPoint) {
        // The user is read back from the join point's first argument, the one rank was called
        // with, and handed to the aspect's result check.
        OrganizationUser user = (OrganizationUser) joinPoint.getArgs()[0];
        return OrganizationAspect.ajc$inlineAccessMethod$com_solrorix_dc_aop_OrganizationAspect$com_solrorix_dc_aop_OrganizationAspect$result(aspect,
                user);
    }

    /**
     * rank 原本的实现，已被组织切面替换
     */
    private static boolean rankBody(MyQrCodeActivity activity, OrganizationUser organizationUser,
            JoinPoint point) {
        return true;
    }


    /**
     * 更新视图
     */
    void updateViews() {
        // OrgUtils picks the display name from the user's cn and en values; the subtitle helper
        // reads the user directly.
        name.setText(OrgUtils.getShowName(this, organizationUser.getCn(), organizationUser.getEn()));
        OrgUtils.setShowSubtitle(position, organizationUser);
        // Both the header avatar and the logo drawn with the QR code load the same uid's head
        // image.
        GlideUtil.createContactHead(icon, uid);
        GlideUtil.createContactHead(myQrlogo, uid);
        // 300 is the requested QR width before VCardUtil.completeWidth adjusts it using the device
        // resources.
        loadData(300);
    }


    /**
     * 加载数据
     * int Width 二维码图片Width
     */
    void loadData(final int Width) {
        // The loading indicator is cleared in both subscriber callbacks, so it does not stay up
        // after either success or failure.
        showLoading();
        Flowable
                .fromCallable(new Callable<Bitmap>() {// 生成二维码
                    @Override
                    public Bitmap call() throws Exception {
                        String name = organizationUser.getCn();
                        String departmentname = organizationUser.getDepartmentname();
                        String positionname = organizationUser.getPositionname();
                        String telephonenumber = organizationUser.getTelephonenumber();
                        String mobile = null;
                        String mail = null;
                        // Without rank approval, mobile and mail stay null and are passed as null
                        // to createVcardData.
                        if (rank(organizationUser)) {
                            mobile = organizationUser.getMobile();
                            mail = organizationUser.getMail();
                        }
                        int Allwidth = VCardUtil.completeWidth(Width, getResources());
                        // The last argument embeds a chat link: with package name a.b and uid u7,
                        // it becomes a.b#chat#u7.
                        Intent vcardData = VCardUtil.createVcardData(name, departmentname, positionname, telephonenumber, mobile, mail, getPackageName() + "#chat#" + uid);
                        return VCardUtil.createVcard2DCode(context, vcardData, Allwidth);
                    }
                })
                .compose(this.<Bitmap>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {// 加载完成

                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        hideLoading();
                        refreshView(bitmap);

                    }
                }, new Consumer<Throwable>() {// 加载出错
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        MLog.e(throwable);
                    }
                });

    }

    void refreshView(Bitmap bitmap) {

        // A null bitmap leaves whatever image qrcode already shows.
        if (null != bitmap) {
            qrcode.setImageBitmap(bitmap);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.solrorix.dc.R.menu.qrcode, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item is handled here and consumed by returning true; other items fall through
        // to the superclass.
        if (item.getItemId() == com.branoro.wrap.R.id.action_share) {


            // A new dialog with a fresh listener is created on each tap.
            McShareDialogFragment fragment = getShareFragment();
            fragment.setOnShareListener(new McShareDialogFragment.OnShareListener() {


                @Override
                public void onShare(final McShareDialogFragment.Type type) {
                    // The single item is uid's hash code as text, which map passes with qrCodeView
                    // to viewSaveToImage; the string it returns is used as a file path below.
                    Observable
                            .just(String.valueOf(uid.hashCode()))
                            .subscribeOn(Schedulers.io())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {

                                }
                            })
                            .subscribeOn(AndroidSchedulers.mainThread())

                            .map(new Function<String, String>() {
                                @Override
                                public String apply(String s) throws Exception {
                                    return BitmapUtil.viewSaveToImage(s, qrCodeView);
                                }
                            })

                            .filter(new Predicate<String>() {
                                @Override
                                public boolean test(String s) throws Exception {
                                    hideLoading();
                                    return !TextUtils.isEmpty(s);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {

                                @Override
                                public void accept(String path) throws Exception {
                                    // Each social case wraps the saved file in a UMImage and
                                    // shares it to its SHARE_MEDIA platform, while Mission opens
                                    // ContactChooserActivity with the path instead; a type not
                                    // listed here does nothing.
                                    switch (type) {
                                        case Moments:// 朋友圈
                                        {
                                            ShareAction action = new ShareAction(MyQrCodeActivity.this);
                                            action.withMedia(new UMImage(MyQrCodeActivity.this, new File(path)));
                                            action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                                        }
                                        break;
                                        case WeChat:// 微信好友
                                        {
                                            ShareAction action = new ShareAction(MyQrCodeActivity.this);
                                            action.withMedia(new UMImage(MyQrCodeActivity.this, new File(path)));
                                            action.setPlatform(SHARE_MEDIA.WEIXIN).share();
                                        }
                                        break;
                                        case QQ:// QQ好友
                                        {
                                            ShareAction action = new ShareAction(MyQrCodeActivity.this);
                                            action.withMedia(new UMImage(MyQrCodeActivity.this, new File(path)));
                                            action.setPlatform(SHARE_MEDIA.QQ).share();
                                        }
                                        break;
                                        case QZone:// QQ 空间
                                        {
                                            ShareAction action = new ShareAction(MyQrCodeActivity.this);
                                            action.withMedia(new UMImage(MyQrCodeActivity.this, new File(path)));
                                            action.setPlatform(SHARE_MEDIA.QZONE).share();
                                        }
                                        break;
                                        case Mission:// 任务

                                            // The chooser gets NEW_TASK, isChoonse(false), the
                                            // SHARE_TO_MEIXIN action type and the saved image
                                            // path.
                                            ContactChooserActivity.intent(MyQrCodeActivity.this)
                                                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .isChoonse(false)
                                                    .actionType(OrganizationActionType.SHARE_TO_MEIXIN)
                                                    .qrCodePath(path)
                                                    .start();
                                            break;
                                    }

                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Errors from saving the view or sharing hide the indicator
                                    // and are only logged; nothing is shown to the user.
                                    hideLoading();
                                    MLog.e(throwable);
                                }
                            });

                }

            });
            fragment.show(getSupportFragmentManager());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private McShareDialogFragment getShareFragment() {
        // Returns a new dialog on each call, so listener state never carries over between taps.
        return McShareDialogFragment.newInstance();
    }


}
