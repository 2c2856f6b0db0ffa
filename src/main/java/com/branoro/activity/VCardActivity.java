/*
 * Shows an organization member's contact card and, when the card is the viewer's own, lets them
 * edit their signature and avatar. onCreate reads the uid, appkey and department extras, then
 * afterViews fetches the member through Organization.getUser. On success the result is stored in
 * organizationUser, and updateViews, refreshMySelfUI, refreshDelOrAdd and getHeadInfoData fill the
 * screen from it. organizationUser stays null until that fetch succeeds, and the call, email,
 * remarks and share handlers read it. Avatar edits travel through onActivityResult: gallery copy
 * or camera, then crop, then upload, then handleUploadHeadPhotoResult. Several methods build
 * AspectJ join points so the theme and organization aspects run around them.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarezo.decorate.WaterMarkHelperKt;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ContactBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.SystemBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.core.impl.Organization;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.RefreshExtInfoEvent;
import com.branoro.events.RefreshHeadInfoEvent;
import com.branoro.events.VcardContactEvent;
import com.branoro.fragment.McShareDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.model.EmpExtInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.AttachmentInfo;
import com.branoro.rest.result.OrgObserver;
import com.branoro.rest.result.PhoneInfo;
import com.branoro.rest.result.VCardExtInfo;
import com.branoro.type.LoginType;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.MailUtil;
import com.branoro.utils.OrgUtils;
import com.branoro.utils.TakePhotoUtil;
import com.branoro.widget.ActionSheet;
import com.branoro.widget.watermark.WaterMarkDrawable;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.MeOptionAspect;
import com.solrorix.dc.aop.OrganizationAspect;
import com.solrorix.dc.aop.ThemeAspect;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four UMShareListener callbacks near the end of the class have empty bodies, so share
 * outcomes cause no change on this screen.
 */
public class VCardActivity extends McBaseActivity implements UMShareListener {
    // 切面使用的连接点
    private static JoinPoint.StaticPart TJP_ON_CREATE;

    /**
     * Each of these static join-point descriptors matches one method (onCreate, isShowBigImg,
     * updateViews, isShow), and those methods hand it to aspect code so the advice can see the
     * method's signature and arguments.
     */
    private static JoinPoint.StaticPart TJP_IS_SHOW_BIG_IMG;

    private static JoinPoint.StaticPart TJP_UPDATE_VIEWS;

    private static JoinPoint.StaticPart TJP_IS_SHOW;
    /**
     * Camera and Local are button indices in settingIcon's action sheet. They follow the order of
     * R.array.operation_icon, so index 0 takes a picture and index 1 opens the gallery.
     */
    private static final int Camera = 0;
    private static final int Local = 1;
    /**
     * Must differ from the TakePhotoUtil request codes routed in onActivityResult.
     */
    private static final int SIGNATURE_REQUEST_CODE = 0x3e9;
    /**
     * onCreate reads these intent extra keys. clickQrCode forwards the same three values to
     * MyQrCodeActivity under identical literal keys, so renaming one here means changing that call
     * as well.
     */
    public static final String UID_EXTRA = "uid";
    public static final String APPKEY_EXTRA = "appkey";
    public static final String DEPT_NUMBER_EXTRA = "departmentNumber";
    @BindView(R.id.view_back)
    View viewBack;
    /**
     * These ids come from a different R class than the others, so the activity_vcard layout must
     * include the shared views that define them.
     */
    @BindView(com.branoro.wrap.R.id.action_more)
    public ImageView actionMore;
    @BindView(com.branoro.wrap.R.id.main_layout)
    NestedScrollView mainLayout;
    @BindView(R.id.nav_qr_code)
    ImageView navQrCode;

    /**
     * When DifferentBean allows an organization watermark, afterViews sets a WaterMarkDrawable as
     * this frame's foreground after the user has loaded.
     */
    @BindView(R.id.vcard_water_mark)
    FrameLayout vcardWaterMark;

    @BindView(R.id.nav_sex)
    public ImageView navSex;
    @BindView(R.id.nav_head_img)
    public ImageView navHeadImg;
    @BindView(R.id.nav_name)
    public TextView navName;
    @BindView(R.id.nav_signature)
    public TextView navSignature;

    @BindView(R.id.account)
    TextView account;
    @BindView(R.id.account_ll)
    public View accountLayout;
    @BindView(R.id.employee)
    TextView employee;
    @BindView(R.id.container_employee)
    public View containerEmployee;
    @BindView(R.id.department)
    public TextView department;
    @BindView(R.id.container_job_position)
    public View containerJobPosition;
    @BindView(R.id.job_position)
    public TextView jobPosition;
    @BindView(R.id.email)
    public TextView email;
    @BindView(R.id.email_iv)
    public ImageView emailIv;


    @BindView(R.id.phone)
    TextView phone;
    /**
     * clickCall dials whatever text is in phoneNo or workNo, so the number offered for calling is
     * the one updateViews wrote from contactExtras.
     */
    @BindView(R.id.phone_no)
    TextView phoneNo;
    @BindView(R.id.work_no)
    TextView workNo;

    @BindView(R.id.mobile)
    public TextView mobile;

    @BindView(R.id.mobile_call)
    public ImageView mobileCall;
    @BindView(R.id.phone_call)
    ImageView phoneCall;
    @BindView(R.id.midea_cornet_call)
    ImageView mideaCornetCall;
    @BindView(R.id.phone_no_call)
    ImageView phoneNoCall;
    @BindView(R.id.work_no_call)
    ImageView workNoCall;

    /**
     * refreshDelOrAdd sets the label and star icon inside this button, and clickAddFriend decides
     * between add and remove from the same isFriend check.
     */
    @BindView(R.id.add_or_del)
    View addOrDel;
    @BindView(R.id.tv_add_or_del)
    TextView tvAddOrDel;
    /**
     * afterViews disables the chat button and its label until getUser succeeds, so
     * clickSendMessage normally runs with organizationUser already set.
     */
    @BindView(R.id.start_chat)
    View startChat;
    @BindView(R.id.tv_start_chat)
    TextView tvStartChat;
    /**
     * getPhoneInfoNew hides this section while the detail-access request is pending and shows it
     * only when the request succeeds.
     */
    @BindView(R.id.ll_vcard_ext)
    View vcardExtLayout;

    @BindView(R.id.img_modify_my_head)
    View imgModifyMyHead;

    @BindView(R.id.vitae_ll)
    View vitaeLayout;

    @BindView(com.branoro.wrap.R.id.img_right_arrow)
    public ImageView imgRightArrow;

    @BindView(R.id.major_layout)
    View majorLayout;

    /**
     * updateViews sets the visibility of these contact rows from the user's fields, and on the
     * new-API path refreshVCardExtInfo can then show or hide them again based on field access
     * codes.
     */
    @BindView(R.id.view_phone_no)
    public View viewPhoneNo;
    @BindView(R.id.view_mobile)
    public View viewMobile;
    @BindView(R.id.view_telephone)
    public View viewTelephone;
    @BindView(R.id.view_work_no)
    public View viewWorkNo;
    @BindView(R.id.work_address)
    TextView workAddress;
    @BindView(R.id.view_work_address)
    public View viewWorkAddress;
    @BindView(R.id.view_email)
    public View viewEmail;
    
    /**
     * handleRemarks drives these three views. Only starred contacts get an enabled edit icon and
     * their stored remark text.
     */
    @BindView(R.id.vcard_remarks_container)
    public View remarksContainer;
    @BindView(R.id.img_vcard_remarks)
    ImageView remarksEditIcon;
    @BindView(R.id.text_vcard_remarks)
    TextView remarksText;
    
    /**
     * uid is required: if it is null or empty, afterViews finishes the activity before any request
     * is made.
     */
    public String uid;
    /**
     * When the extra is absent or empty, afterViews replaces it with MapSDK.getBaseAppKey().
     * refreshMySelfUI compares this value against MIMClient.getAppKey().
     */
    public String appkey;
    /**
     * organizationUser is null until getUser succeeds. Click handlers and EventBus subscribers
     * dereference it without a check, except clickSendMessage and getShareVcard.
     */
    public OrganizationUser organizationUser;
    /**
     * departmentNumber is optional. It is passed through to getUser and to the QR-code screen
     * unchanged, including when it is null.
     */
    private String departmentNumber;
    /**
     * Set in afterViews. uploadPhoto uses its REST client, so an upload only works after
     * afterViews has run.
     */
    private ContactBean contactBean;
    /**
     * afterViews derives this chat session id from the viewed uid and the application's last uid.
     * clickSendMessage may combine it further with both appkeys.
     */
    private String sid;

    private boolean isShowBigImg = false;

    static {
        // The static initializer runs before any instance exists, so the descriptors are ready
        // before onCreate or any other method calls Factory.makeJP.
        initJoinPoints();
    }

    /**
     * Each makeSJP call registers a method-execution descriptor that records modifiers, method
     * name, declaring class, parameter types and names, and return type. The aspect advice reads
     * the signature from these descriptors.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("VCardActivity.java", VCardActivity.class);
        TJP_ON_CREATE = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "com.branoro.activity.VCardActivity",
                "android.os.Bundle", "savedInstanceState", "", "void"), 233);
        TJP_IS_SHOW_BIG_IMG = factory.makeSJP("method-execution", factory.makeMethodSig("2", "isShowBigImg", "com.branoro.activity.VCardActivity", "", "", "", "boolean"), 411);
        TJP_UPDATE_VIEWS = factory.makeSJP("method-execution", factory.makeMethodSig("2", "updateViews", "com.branoro.activity.VCardActivity", "com.branoro.model.OrganizationUser", "o", "", "void"), 432);
        TJP_IS_SHOW = factory.makeSJP("method-execution", factory.makeMethodSig("2", "isShow", "com.branoro.activity.VCardActivity", "com.branoro.model.OrganizationUser", "organizationUser", "", "boolean"), 1217);
    }

    /**
     * getShareVcard calls this once for the email line and once for the mobile line. The answer
     * comes from OrganizationAspect through isShowAdvice, with the user carried inside the join
     * point.
     */
    private boolean isShow(OrganizationUser organizationUser) {
        JoinPoint joinPoint = Factory.makeJP(TJP_IS_SHOW, this, this, organizationUser);
        return isShowAdvice(this, organizationUser, joinPoint, OrganizationAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    private static final boolean isShowBody(VCardActivity activity, OrganizationUser organizationUser, JoinPoint joinPoint) {
        return true;
    }

    /**
     * The user is read back from the join point's first argument rather than the organizationUser
     * parameter, and OrganizationAspect's result accessor returns the final decision.
     */
    private static final boolean isShowAdvice(VCardActivity activity, OrganizationUser organizationUser, JoinPoint thisJoinPoint, OrganizationAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        OrganizationUser user = (OrganizationUser) joinPoint.getArgs()[0];
        return OrganizationAspect.ajc$inlineAccessMethod$com_solrorix_dc_aop_OrganizationAspect$com_solrorix_dc_aop_OrganizationAspect$result(aspectInstance, user);

    }

    /**
     * Both head-image click listeners consult this. The answer is produced by isShowBigImgAdvice
     * with the MeOptionAspect instance.
     */
    private boolean isShowBigImg() {
        return isShowBigImgAdvice(this, MeOptionAspect.aspectOf());
    }

    private static final boolean isShowBigImgBody(VCardActivity activity) {
        return activity.isShowBigImg;
    }

    private static final boolean isShowBigImgAdvice(VCardActivity activity, MeOptionAspect aspectInstance) {
        return true;
    }


    /**
     * This screen draws its own back and more buttons (viewBack and actionMore), which afterViews
     * makes visible.
     */
    @Override
    public boolean hasActionbar() {
        return false;
    }

    /**
     * The order matters: bind needs the content view, and afterViews needs both the bound views
     * and the extras. The two ThemeAspect calls sit in nested finally blocks, so setActivityTheme
     * and then vcardOncreate run even when the body throws. Any Throwable is rethrown unchecked
     * through sneakyThrow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            JoinPoint joinPoint = Factory.makeJP(TJP_ON_CREATE, this, this, savedInstanceState);
            try {
                try {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.activity_vcard);
                    ButterKnife.bind(this);

                    // Each extra is copied only when its key is present. A missing bundle leaves
                    // uid null, so afterViews finishes the activity.
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        if (bundle.containsKey(UID_EXTRA)) {
                            uid = bundle.getString(UID_EXTRA);
                        }
                        if (bundle.containsKey(APPKEY_EXTRA)) {
                            appkey = bundle.getString(APPKEY_EXTRA);
                        }
                        if (bundle.containsKey(DEPT_NUMBER_EXTRA)) {
                            departmentNumber = bundle.getString(DEPT_NUMBER_EXTRA);
                        }
                    }
                    afterViews();
                } finally {
                    ThemeAspect.aspectOf().setActivityTheme(joinPoint);
                }
            } finally {
                ThemeAspect.aspectOf().vcardOncreate(joinPoint);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Resolves the session id, sets up the header icons, then either closes the activity for a
     * missing uid or starts the asynchronous user fetch. Most of the screen is filled only in the
     * fetch's onSuccess.
     */
    private void afterViews() {
        contactBean = ContactBean.getInstance(this);
        // The session id is computed before the uid check, so it is computed even when uid is
        // empty and the activity is about to finish.
        sid = MIMClient.getManager(SidManager.class).getChatSid(uid, application.getLastUid());

        // The QR nav icon is hidden, and the right-arrow view takes the QR drawable instead.
        navQrCode.setVisibility(View.GONE);
        imgRightArrow.setImageResource(R.drawable.mc_nav_qr_code);
        viewBack.setVisibility(View.VISIBLE);
        actionMore.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(uid)) {
            finish();
        }
        /**
         *  访问目标用户数据
         */
        else {
            startChat.setEnabled(false);
            tvStartChat.setEnabled(false);
            // Example: launched with only uid "u1" and no appkey, the request and every later
            // appkey comparison use MapSDK.getBaseAppKey().
            appkey = TextUtils.isEmpty(appkey) ? MapSDK.getBaseAppKey() : appkey;

            // showLoading runs when the request is subscribed, and hideLoading runs on the main
            // thread when it ends either way. bindUntilEvent(DESTROY) drops the result if the
            // activity is destroyed first, so no callback touches views after onDestroy.
            Organization.getInstance(this).getUser(OrgRequestHeaderBuilder.max(), uid, appkey, departmentNumber)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            showLoading();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new io.reactivex.functions.Action() {
                        @Override
                        public void run() throws Exception {
                            hideLoading();
                        }
                    })
                    .compose(this.<OrganizationUser>bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new OrgObserver<OrganizationUser>(this) {
                        @Override
                        public void onSuccess(OrganizationUser result) throws Exception {
                            // The field is assigned before updateViews because updateViews and
                            // handleRemarks read organizationUser rather than their parameter.
                            organizationUser = result;
                            updateViews(organizationUser);
                            // refreshMySelfUI has already run once right after subscribing, so
                            // head-click handling exists before the user arrives. This second call
                            // installs the same listeners again; uid and appkey have not changed
                            // in between.
                            refreshMySelfUI(uid);
                            refreshDelOrAdd();
                            getHeadInfoData(organizationUser);
                            startChat.setEnabled(true);
                            tvStartChat.setEnabled(true);

                            if (DifferentBean.getInstance().showOrgWaterMark()) {
                                    String markStr = getWaterMark();
                                    WaterMarkDrawable waterMarkDrawable = new WaterMarkDrawable(markStr);
                                    vcardWaterMark.setForeground(waterMarkDrawable);
                            }
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            // Any failure to load the member is reported as not being in the
                            // organization and closes the card.
                            ToastBean.getInstance().showToast(R.string.mc_not_in_org);
                            finish();
                        }

                        @Override
                        public void onFinal() {
                        }
                    });
            refreshMySelfUI(uid);
        }
    }

    @NonNull
    private String getWaterMark() {
        return WaterMarkHelperKt.getWaterMarkOrg();
    }

    /**
     * 根据uid和appkey是否与当前登录用户相同，来区分是不是我自己
     * @param uid
     */
    private void refreshMySelfUI(String uid) {
        // Both values must match for the card to count as the viewer's own. Example: the same uid
        // under a different appkey is treated as someone else and gets the read-only layout.
        boolean isMe = false;
        if (TextUtils.equals(MapSDK.getUid(),uid) && TextUtils.equals(MIMClient.getAppKey(),appkey)){
            isMe = true;
        }


        if (isMe) {
            refreshMySelfInfo();
        } else {
            // For another user's card, tapping the head opens the big image only when both the
            // isShowBigImg answer and DifferentBean.showBigImage() are true. Otherwise the tap
            // does nothing.
            navHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowBigImg() && DifferentBean.getInstance().showBigImage()) {
                        checkBigImg();
                    }
                }
            });
        }
    }

    /**
     * 设置对查看自己名片的修改相关操作
     */
    private void refreshMySelfInfo() {
        // On the viewer's own card, chat and add-contact make no sense, so both buttons are
        // hidden, and the signature and avatar become editable.
        startChat.setVisibility(View.GONE);
        addOrDel.setVisibility(View.GONE);

        navSignature.setClickable(true);
        navSignature.setHint(getString(R.string.edit_signature));
        navSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingPersonalizedSignature();
            }
        });

        imgModifyMyHead.setVisibility(View.VISIBLE);
        imgModifyMyHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingIcon();
            }
        });
        // On the own card, either flag is enough to open the big image. Only when both are false
        // does tapping the head open the avatar picker.
        navHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowBigImg())
                    checkBigImg();
                else if (DifferentBean.getInstance().showBigImage()) {
                    checkBigImg();
                } else {
                    settingIcon();
                }
            }
        });
    }

    /**
     * PicViewerActivity receives the viewed uid plus the flags that tell it to show the vCard
     * navigation and no action bar.
     */
    private void checkBigImg() {
            Intent intent = new Intent(context, PicViewerActivity.class);
            intent.putExtra("nav_uid", uid);
            intent.putExtra("show_vcard_nav", true);
            intent.putExtra("noActionBar",true);
            startActivity(intent);
    }

    private boolean canModifyMyHead() {
        return true;
    }

    /**
     * All fields are read from organizationUser, not from o; the two are the same object when
     * called from onSuccess. The finally block passes the join point to
     * OrganizationAspect.updateViews after the views are filled, even if filling throws, so the
     * aspect has the last word on visibility.
     */
    private void updateViews(OrganizationUser o) {
        JoinPoint joinPoint = Factory.makeJP(TJP_UPDATE_VIEWS, this, this, o);
        try {
            account.setText(uid);
            navSignature.setText(organizationUser.getSignature());
            // The account row shows the raw uid and copies it on long press.
            setOnLongPress4Copy(findViewById(R.id.account_ll), uid);
            // A resource boolean decides whether the name is built by OrgUtils.getShowName from
            // the Chinese and English names or taken from getName().
            if (getResources().getBoolean(R.bool.access_show_en_name)) {
                navName.setText(OrgUtils.getShowName(getApplicationContext(), organizationUser.getCn(), organizationUser.getEn()));
            } else {
                navName.setText(organizationUser.getName());
            }


            // An empty telephone hides both the call icon and the whole row. A later
            // refreshVCardExtInfo only re-shows this row when the number is non-empty.
            final String phoneStr = organizationUser.getTelephonenumber();
            if (!TextUtils.isEmpty(phoneStr)) {
                phone.setText(phoneStr);
                phoneCall.setVisibility(View.VISIBLE);
                setOnLongPress4Copy(viewTelephone, phoneStr);
            } else {
                phoneCall.setVisibility(View.GONE);
                viewTelephone.setVisibility(View.GONE);
            }
            final String mobileStr = organizationUser.getMobile();
            if (!TextUtils.isEmpty(mobileStr)) {
                mobile.setText(mobileStr);
                mobileCall.setVisibility(View.VISIBLE);
                // On the old API path, the mobile's area is looked up right away. On the new path,
                // getPhoneInfoNew supplies the area together with the field access codes.
                if(!useNewApi()) {
                    getPhoneInfo(mobileStr);
                }
                setOnLongPress4Copy(viewMobile, mobileStr);
            } else {
                mobileCall.setVisibility(View.GONE);
                viewMobile.setVisibility(View.GONE);
            }
            // On the new API path, the account row's visibility is left to refreshVCardExtInfo.
            // Otherwise the row is shown right away.
            if (useNewApi()) {
                getPhoneInfoNew(uid);
            } else {
                accountLayout.setVisibility(View.VISIBLE);
            }
            String employeeNumber = organizationUser.getEmployeenumber();
            if (!TextUtils.isEmpty(employeeNumber)) {
                employee.setText(employeeNumber);
                setOnLongPress4Copy(containerEmployee, employeeNumber);
            } else {
                containerEmployee.setVisibility(View.GONE);
            }
            String sex = organizationUser.getGender();
            // Gender "1" shows the male icon and "2" the female icon. Any other value, including
            // null, hides the icon.
            if ("1".equals(sex)) {
                navSex.setImageResource(R.drawable.mc_vcard_sex_male);
            } else if ("2".equals(sex)) {
                navSex.setImageResource(R.drawable.mc_vcard_sex_female);
            } else {
                navSex.setVisibility(View.GONE);
            }

            String unit;
            //国际化显示
            if (!SystemUtil.isCnLanguage(CommonApplication.getAppContext()) && !TextUtils.isEmpty(organizationUser.getDepartmentnameEn())) {
                unit = organizationUser.getDepartmentnameEn();
            } else {
                unit = organizationUser.getDepartmentname();
            }
            // A vendorName in the extras JSON is appended with an underscore. Example: department
            // "Sales" with vendorName "V" displays "Sales_V". A parse failure is printed and
            // leaves the department unchanged.
            String extra_unit = null;
            try {
                if(!TextUtils.isEmpty(organizationUser.getExtras())){
                    JSONObject json = new JSONObject(organizationUser.getExtras());
                    extra_unit = json.optString("vendorName");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(extra_unit)){
                unit += "_"+extra_unit;
            }
            unit = handleUnit(unit);
            department.setText(unit);

            setOnLongPress4Copy(findViewById(R.id.department_ll), unit);

            // Tapping the department row opens OrganizationActivity for this user, and a long
            // press on the same row offers to copy the text.
            findViewById(R.id.department_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleDepartClick();
                }
            });

            String positionName = organizationUser.getPositionname();
            if (TextUtils.isEmpty(positionName)) {
                containerJobPosition.setVisibility(View.GONE);
            } else {
                jobPosition.setText(positionName);
                setOnLongPress4Copy(containerJobPosition, positionName);
            }

            // The mail icon, which sendEmail handles, appears only when the viewer has email
            // access. The address row itself is shown whenever the address is non-empty.
            String emailStr = organizationUser.getMail();
            if (!TextUtils.isEmpty(emailStr)) {
                email.setText(emailStr);
                if (UserAppAccessBean.getInstance().hasEmailAccess()) {
                    emailIv.setVisibility(View.VISIBLE);
                } else {
                    emailIv.setVisibility(View.GONE);
                }
                setOnLongPress4Copy(viewEmail, emailStr);
            } else {
                emailIv.setVisibility(View.GONE);
                viewEmail.setVisibility(View.GONE);
            }
            mideaCornetCall.setVisibility(View.GONE);
            // If contactExtras cannot be parsed, the exception skips the short-number and address
            // handling, and those rows keep their layout defaults.
            String contactExtras = organizationUser.getContactExtras();
            try {
                JSONObject contactExtrasJson = new JSONObject(contactExtras);
                String phoneNo = contactExtrasJson.optString("short_phone");
                String workNo = contactExtrasJson.optString("short_tel");
                String address = contactExtrasJson.optString("address");
                // The short phone is gated by a local access flag. The short tel number and the
                // address appear whenever they are non-empty.
                if (UserAppAccessBean.getInstance().getLocalAccessBool(R.bool.access_short_phone)) {
                    if (!TextUtils.isEmpty(phoneNo)) {
                        viewPhoneNo.setVisibility(View.VISIBLE);
                        this.phoneNo.setText(phoneNo);
                        setOnLongPress4Copy(viewPhoneNo, phoneNo);
                    }
                } else {
                    this.phoneNo.setVisibility(View.GONE);
                    viewPhoneNo.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(workNo)) {
                    viewWorkNo.setVisibility(View.VISIBLE);
                    this.workNo.setText(workNo);
                    setOnLongPress4Copy(viewWorkNo, workNo);
                }
                if (!TextUtils.isEmpty(address)) {
                    viewWorkAddress.setVisibility(View.VISIBLE);
                    workAddress.setText(address);
                    setOnLongPress4Copy(viewWorkAddress, address);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Remarks are handled last. handleRemarks reads organizationUser and the
            // starred-contact set.
            handleRemarks();
        } finally {
            OrganizationAspect.aspectOf().updateViews(joinPoint);
        }
    }

    /**
     * 处理名片的备注信息
     */
    private void handleRemarks() {
        // The starred set is keyed by appkey followed directly by uid. Example: appkey "a1" and
        // uid "u9" look up "a1u9". Only starred users get an enabled edit icon and their remark
        // text.
        if(ConnectApplication.getInstance().getStarContacts().contains(organizationUser.getAppkey() + organizationUser.getUid())){
            remarksEditIcon.setImageResource(R.drawable.ic_vcard_remarks_edit_n);
            // The hint is set only for an empty remark. Setting empty text afterwards still lets
            // that hint show.
            if(TextUtils.isEmpty(organizationUser.getRemarks())){
                remarksText.setHint(R.string.vcard_remarks_edit_hint);
            }
            remarksText.setText(organizationUser.getRemarks());
            remarksEditIcon.setEnabled(true);
            remarksEditIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The edited remark comes back as a ContactChangeEvent.EditRemarksEvent, which
                    // the matching onEvent applies to organizationUser before redrawing.
                    RemarksEditActivity.start(VCardActivity.this, VCardActivity.this.organizationUser.getRemarks(), VCardActivity.this.organizationUser.getUid());
                }
            });
        }else{
            remarksEditIcon.setImageResource(R.drawable.ic_vcard_remarks_edit_d);
            remarksEditIcon.setEnabled(false);
            remarksText.setHint(R.string.vcard_remarks_hint);
            remarksText.setText("");
        }
    }

    private void handleDepartClick() {
        OrganizationActivity.start(this, organizationUser);
    }

    private String handleUnit(String unit) {
        return unit;
    }

    /**
     * A long press opens a one-item dialog where item 0 copies copyText and shows a toast.
     * Returning true consumes the long press, so no click fires afterwards.
     */
    private void setOnLongPress4Copy(View view, final String copyText) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VCardActivity.this);
                builder.setItems(new CharSequence[]{getString(R.string.vcard_copy)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        SystemBean.getInstance().copy(getBaseContext(), copyText);
                                        ToastBean.getInstance().showToast(R.string.vcard_copy_success);
                                        break;
                                }
                            }
                        });
                builder.create().show();
                return true;
            }
        });
    }


    /**
     * Returns true when the package name contains any of four fixed substrings. This chooses
     * between getPhoneInfo and getPhoneInfoNew and decides who controls the account row.
     */
    private boolean useNewApi() {
        if (getPackageName().contains("alpha") || getPackageName().contains("boe")
                || getPackageName().contains("cndrealty") || getPackageName().contains("anta")) {
            return true;
        }else {
            return false;
        }
    }


    /**
     * The lookup sends only the first seven characters. Example: "13800001111" queries "1380000",
     * and on success the row reads "13800001111  (city,province)" built from the first result.
     * Numbers shorter than seven characters skip the request and leave the mobile row as it was.
     */
    private void getPhoneInfo(String mobileStr) {
        accountLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mobileStr) && mobileStr.length() >= 7) {
            viewMobile.setVisibility(View.VISIBLE);
            ContactBean.getInstance(this).getPhoneInfoRestClient()
                    .getPhoneInfoByNumbers(mobileStr.substring(0, 7))
                    .subscribeOn(Schedulers.io())
                    .compose(new Retry<Result<List<PhoneInfo>>>())
                    .compose(VCardActivity.this.<Result<List<PhoneInfo>>>bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new McObserver<Result<List<PhoneInfo>>>(getApplicationContext()) {
                        @Override
                        public void onSuccess(Result<List<PhoneInfo>> result) throws Exception {
                            List<PhoneInfo> phoneInfos = result.getData();
                            if (phoneInfos != null && phoneInfos.size() > 0 )   {
                                mobile.setText(mobile.getText().toString() + "  (" + phoneInfos.get(0).getCity() + "," + phoneInfos.get(0).getProvince() + ")");
                            }
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            MLog.e(e);
                        }

                        @Override
                        public void report(Context context, Throwable e) {

                        }

                        @Override
                        public boolean showToast(Throwable e) {
                            return true;
                        }
                    });
        }
    }

    /**
     * The extension section stays hidden until checkUserDetailAccess answers for the current user
     * and this uid. Success shows it and applies the field access rules. Failures are only logged.
     */
    private void getPhoneInfoNew(String uid) {
        vcardExtLayout.setVisibility(View.GONE);
        ContactBean.getInstance(this).getPhoneInfoRestClient()
                .checkUserDetailAccess(MIMClient.getUsername(), MIMClient.getAppKey(), uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<Result<VCardExtInfo>>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Result<VCardExtInfo> result) throws Exception {
                        VCardExtInfo info = result.getData();
                        vcardExtLayout.setVisibility(View.VISIBLE);
                        refreshVCardExtInfo(info);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return true;
                    }
                });
    }

     /**
      * A field is shown when its access code is -1 or 1, or when the app's last uid equals info's
      * access uid. Example: FD_Account 0 for a different uid hides the account row. Any exception,
      * such as a missing fieldAccess, is toasted with its message and stops the remaining rules.
      */
     private void refreshVCardExtInfo(final VCardExtInfo info) {
        try {
            final String lastUid = ConnectApplication.getInstance().getLastUid();
            /**
             * 电话归属地
             */
            if (info.getFieldAccess().getFD_Mobile() == -1 || info.getFieldAccess().getFD_Mobile() == 1 || TextUtils.equals(lastUid, info.getAccessUid())) {
                if (!TextUtils.isEmpty(organizationUser.getMobile())) {
                    viewMobile.setVisibility(View.VISIBLE);
                }
                // The mobile text is rebuilt from the stored number plus the area. If the text
                // ends up empty, the mobile field itself is hidden.
                if (info.getPhoneArea() != null) {
                    mobile.setText(organizationUser.getMobile() + "  (" + info.getPhoneArea().getCity() + "," + info.getPhoneArea().getProvince() + ")");
                }
                if (TextUtils.isEmpty(mobile.getText())) {
                    mobile.setVisibility(View.GONE);
                }
            }

            /**
             * 简历
             */
            if (!TextUtils.isEmpty(info.getVitaeUrl()) && (info.getVitaeAccess() == 1 || TextUtils.equals(lastUid, info.getAccessUid()))) {
                vitaeLayout.setVisibility(View.VISIBLE);
                vitaeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The uid, appkey, employee number and extras are stored in PluginBean
                        // before the vitae page is opened.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("uid", uid);
                            jsonObject.put("appkey", appkey);
                            jsonObject.put("employeenumber", organizationUser.getEmployeenumber());
                            jsonObject.put("extra", organizationUser.getExtras());
                            PluginBean.getInstance(VCardActivity.this).setExtras(jsonObject);
                            toVitaeUrl(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            /**
             *  账号
             */
            if (info.getFieldAccess().getFD_Account() == -1 || info.getFieldAccess().getFD_Account() == 1 || TextUtils.equals(lastUid, info.getAccessUid())) {
                accountLayout.setVisibility(View.VISIBLE);
            } else {
                accountLayout.setVisibility(View.GONE);
            }

            /**
             *  电话号码
             */
            if (info.getFieldAccess().getFD_Telephone() == -1 || info.getFieldAccess().getFD_Telephone() == 1 || TextUtils.equals(lastUid, info.getAccessUid())) {
                if (!TextUtils.isEmpty(organizationUser.getTelephonenumber())) {
                    viewTelephone.setVisibility(View.VISIBLE);
                }
            } else {
                viewTelephone.setVisibility(View.GONE);
            }
            /**
             *  邮箱
             */
            if (info.getFieldAccess().getFD_Email() == -1 || info.getFieldAccess().getFD_Email() == 1 || TextUtils.equals(lastUid, info.getAccessUid())) {
                if (!TextUtils.isEmpty(organizationUser.getMail())) {
                    viewEmail.setVisibility(View.VISIBLE);
                }
            } else {
                viewEmail.setVisibility(View.GONE);
            }
            /**
             *  alpha包特殊处理
             */
            if (getPackageName().contains("alpha")){
                accountLayout.setVisibility(View.GONE);
                if (info.getFieldAccess().getFD_Account() == 1 || TextUtils.equals(lastUid, info.getAccessUid())){
                    containerEmployee.setVisibility(View.VISIBLE);
                } else {
                    containerEmployee.setVisibility(View.GONE);
                }
            }
        } catch (Exception e){
            ToastBean.getInstance().showToast( "refreshVCardExtInfo:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 跳转简历地址
     */
    private void toVitaeUrl(VCardExtInfo info) {
        // Opens the vitae URL in the in-app web screen, marked as coming from the web.
        WebHelper.intent(getActivity())
                .from(From.WEB)
                .url(info.getVitaeUrl())
                .start();
    }


    /**
     * setBounds is required because setCompoundDrawables draws with the drawable's current bounds.
     * Without it the star icon would have zero size.
     */
    private void refreshDelOrAdd(){
        if (ContactBean.getInstance(context).isFriend(uid, appkey)) {
            tvAddOrDel.setText(R.string.already_add);
            Drawable drawableLeft = ContextCompat.getDrawable(this, R.drawable.mc_ic_star_check);
            drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
            tvAddOrDel.setCompoundDrawables(drawableLeft, null, null, null);
        } else {
            tvAddOrDel.setText(R.string.add_contact);
            Drawable drawableLeft = ContextCompat.getDrawable(this, R.drawable.mc_ic_star_uncheck);
            drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
            tvAddOrDel.setCompoundDrawables(drawableLeft, null, null, null);
        }
    }

    /**
     * 获取头像数据
     */
    private void getHeadInfoData(OrganizationUser user) {
        // The photo URL and signature from the user record are shown first. Then the extra-info
        // request overwrites the signature with its sign field and saves any head photo URL to the
        // local user table. onFinal reloads the head image from organizationUser.
        if (!TextUtils.isEmpty(user.getPhoto()))
             GlideUtil.loadHeadFromUrl(navHeadImg, user.getPhoto());
        navSignature.setText(user.getSignature());
        Organization.getInstance(this).getRestClient()
                .getPersonalExtInfoObservable(appkey, uid)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result<EmpExtInfo>>())
                .compose(this.<Result<EmpExtInfo>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrgObserver<Result<EmpExtInfo>>(this) {
                    @Override
                    public void onSuccess(Result<EmpExtInfo> result) throws Exception {
                        if (result.getData() != null) {
                            navSignature.setText(result.getData().getSign());
                            if (!TextUtils.isEmpty(result.getData().getHeadPhoto())) {
                                updateProfilePhoto(result.getData().getHeadPhoto());
                            }
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }

                    @Override
                    public void onFinal() {
                        GlideUtil.loadContactHead(navHeadImg, organizationUser, null);
                    }
                });
    }

    @OnClick(R.id.view_back)
    void clickBack() {
        finish();
    }

    @OnClick(R.id.add_or_del)
    void clickAddFriend(){
        // The same isFriend check as refreshDelOrAdd decides whether this tap adds or removes the
        // contact.
        if (!ContactBean.getInstance(context).isFriend(uid, appkey)) {
            requestAdd();
        } else {
            requestDelete();
        }
    }
    /**
     * 添加联系人
     */
    private void requestAdd() {
        // Adds the viewed uid as a contact of the current user under the base appkey. Failure
        // hides the loading indicator here. On success, hideLoading is left to
        // onEvent(ContactChangeEvent.ChangeEvent).
        ContactBean.getInstance(context).getRxRestClient()
                .addContact(MapSDK.getBaseAppKey(), MapSDK.getUid(), uid, null)
                .subscribeOn(Schedulers.io())//在调度者IoScheduler线程中进行请求
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())//回到主线程更新UI
                .subscribe(new McObserver<Result>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        refreshAddOrDelete(result, 1);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                        hideLoading();
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return true;
                    }
                });
    }

    /**
     * 移除联系人
     */
    private void requestDelete() {
        ContactBean.getInstance(context).getRxRestClient()
                .removeContact(MapSDK.getBaseAppKey(), MapSDK.getUid(), uid)
                .subscribeOn(Schedulers.io())//在调度者IoScheduler线程中进行请求
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())//回到主线程更新UI
                .subscribe(new McObserver<Result>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        // The local contact store drops the uid before refreshAddOrDelete
                        // interprets the server result.
                        ContactBean.getInstance(context).removeContact(uid, MapSDK.getBaseAppKey());
                        refreshAddOrDelete(result, 0);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                        hideLoading();
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return true;
                    }
                });
    }

    /**
     * flag 1 means add and 0 means remove. A successful result posts the matching
     * ContactChangeEvent and shows a toast. An unsuccessful result toasts the server message only
     * when one is present. A null result toasts the add or remove failure string.
     */
    private void refreshAddOrDelete(Result result, int flag) {
        if (result != null && result.isSuccess()) {
            if(flag == 1){
                EventBus.getDefault().post(new ContactChangeEvent.AddContactEvent());
                showAddContactSuccess();
            } else {
                EventBus.getDefault().post(new ContactChangeEvent.RemoveContactEvent());
                ToastBean.getInstance().showToast(R.string.remove_star_contact_success);
            }
        } else if (result != null && !result.isSuccess()){
            if(result.getMsg() != null){
                ToastBean.getInstance().showToast(result.getMsg());
            }
        } else {
            if(flag == 1){
                ToastBean.getInstance().showToast(R.string.star_contact_fail);
            } else {
                ToastBean.getInstance().showToast(R.string.remove_star_contact_fail);
            }
        }
    }

    private void showAddContactSuccess() {
    }


    @OnClick(R.id.start_chat)
    void clickSendMessage() {
		// Once the user has loaded, createUniqueSid combines the stored sid with the viewer's
		// appkey and the member's appkey. Before that the raw sid is used and the chat title is
		// empty.
		String finalSid;
		if(organizationUser != null){
			finalSid = MIMClient.getManager(SidManager.class).createUniqueSid(sid, MIMClient.getAppKey(), organizationUser.getAppkey());
		}else{
			finalSid = sid;
		}
        ChatActivity.intent(this)
                .sid(finalSid)
                .uid(uid)
                .rollback(2)
                .name(organizationUser != null ? organizationUser.getName() : "")
                .start();
    }


    @OnClick(R.id.email_iv)
    void sendEmail(){
        // Mail is composed only when MapSDK has a current user, using the member's Chinese name
        // and address.
        if (MapSDK.getCurrentUser() != null){
            MailUtil.sendMail(this, organizationUser.getCn(), organizationUser.getMail());
        }else{
            ToastBean.getInstance().showToast(R.string.mc_get_user_info_error);
        }
    }

    /**
     * The number comes from the matching text view. The menu always offers "save number", and
     * "local call" is added first only with the dial permission. Example: without dial access, the
     * menu offers only saving. An empty field shows a toast instead.
     */
    @OnClick({R.id.phone_no_call, R.id.work_no_call})
    void clickCall(View view) {
        String number;
        if (view.getId() == R.id.phone_no_call){
            number=phoneNo.getText().toString();
        } else {
            number=workNo.getText().toString();
        }
        if (!TextUtils.isEmpty(number)) {
            List<Integer> opts = new ArrayList<>();
            if (UserAppAccessBean.getInstance().hasMX_PHONE_DIAL()) {
                opts.add(R.string.number_action_local_call);
            }
            opts.add(R.string.number_action_save_number);
            SystemBean.getInstance().showCall(this, number, uid, opts);
        } else {
            Toast.makeText(this, R.string.tips_tel_number_is_empty, Toast.LENGTH_SHORT).show();
        }
    }



    @OnClick(R.id.phone_call)
    void clickPhoneCall() {
        // Reads the telephone from organizationUser, so a tap before the user has loaded would
        // dereference null. The option rules match clickCall.
        String phone = organizationUser.getTelephonenumber();
        if (!TextUtils.isEmpty(phone)) {
            List<Integer> opts = new ArrayList<>();
            if (UserAppAccessBean.getInstance().hasMX_PHONE_DIAL()) {
                opts.add(R.string.number_action_local_call);
            }
            opts.add(R.string.number_action_save_number);
            SystemBean.getInstance().showCall(this, phone, uid, opts);
        } else {
            Toast.makeText(this, R.string.tips_tel_number_is_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.mobile_call)
    void clickMobileCall() {
        String mobile = organizationUser.getMobile();

        if (!TextUtils.isEmpty(mobile)) {
            List<Integer> res = new ArrayList<>();
            if (checkMXMobileAccess()) {
                // getIdentifier resolves this string by name in the app's package at run time, so
                // the option exists only if that resource is present.
                int strRes = context.getResources().getIdentifier("tangsdk_call", "string", context.getPackageName());
                res.add(strRes);
            }
            if (checkLocalMobileAccess()) {
                res.add(R.string.number_action_local_call);
            }
            // Options are added in a fixed order: the app call (if allowed), local call (if
            // allowed), SMS, then save number.
            res.add(R.string.number_action_sms);
            res.add(R.string.number_action_save_number);
            SystemBean.getInstance().showCall(this, mobile, uid, res);
        } else {
            Toast.makeText(this, R.string.tips_phone_number_is_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires the base phone-access flag together with at least one of the two call-route flags.
     */
    private boolean checkMXMobileAccess() {
        return UserAppAccessBean.getInstance().hasMeixinPhoneAccess()
                && (UserAppAccessBean.getInstance().hasMX_PHONE_DDN() || UserAppAccessBean.getInstance().hasMX_PHONE_VOIP());
    }

    private boolean checkLocalMobileAccess() {
        return UserAppAccessBean.getInstance().hasMX_PHONE_DIAL();
    }

    @OnClick(R.id.nav_qr_code)
    void clickQrCode() {
            // Sends the same uid, appkey and department number this card was opened with.
            Intent intent = new Intent(context, MyQrCodeActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("appkey", appkey);
            intent.putExtra("departmentNumber", departmentNumber);
            startActivity(intent);
    }

    @OnClick(com.branoro.wrap.R.id.action_more)
    void clickActionMore() {
        showMoreDialog(true);
    }


    /**
     * Index 0 creates a new device contact from organizationUser, and index 1 merges it into an
     * existing one. This sheet is also opened by VcardContactEvent.
     */
    private void showSaveLocalActionSheet(){
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                switch (index) {
                    case 0://新建联系人
                        ContactBean.addContacts(organizationUser, getActivity());
                        break;
                    case 1://添加到已有联系人
                        ContactBean.saveExist(organizationUser, getActivity());
                        break;
                    default:
                        break;
                }
            }
        };

        String[] options = new String[]{getString(R.string.add_new_contact), getString(R.string.add_to_exist_contact)};
        ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(options).setCancelableOnTouchOutside(true).setListener(listener).build();
        sheet.show();
    }

    /**
     * 显示底部更多功能对话框
     * @param showShare
     */
    public void showMoreDialog(final boolean showShare) {
        // The sheet offers four targets. Sharing to a contact needs non-empty vCard text, so
        // nothing happens before the user has loaded.
        final McShareDialogFragment fragment = getShareFragment();
        fragment.setOnShareListener(new McShareDialogFragment.OnShareListener() {
            @Override
            public void onShare(McShareDialogFragment.Type type) {

                switch (type) {
                    case Mission:// 分享名片给联系人
                        String vCardStr = getShareVcard();
                        if (!TextUtils.isEmpty(vCardStr)) {
                            ContactChooserActivity.intent(VCardActivity.this)
                                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .isChoonse(false)
                                    .actionType(OrganizationActionType.SHARE_TO_MEIXIN)
                                    .isSingle(true)
                                    .vCardStr(vCardStr)
                                    .start();
                        }
                        break;
                    case Save:// 保存到本地
                        showSaveLocalActionSheet();
                        break;
                    case WeChat:// 微信好友分享
                        handleShare(SHARE_MEDIA.WEIXIN);
                        break;
                    case QQ:// QQ好友分享
                        handleShare(SHARE_MEDIA.QQ);
                        break;
                }
            }
        });
        fragment.show(getSupportFragmentManager());
    }

    private McShareDialogFragment getShareFragment() {
        // The order of the types given here sets the order of the buttons in the share sheet.
        McShareDialogFragment fragment = McShareDialogFragment.newInstance(McShareDialogFragment.Type.Mission, McShareDialogFragment.Type.WeChat, McShareDialogFragment.Type.QQ, McShareDialogFragment.Type.Save);
        return fragment;
    }

    private void handleShare(SHARE_MEDIA shareType){
        if(shareType== SHARE_MEDIA.QQ){
            UMWeb web = new UMWeb("http://");
            web.setTitle("  ");
            web.setDescription(getShareVcard());

            ShareAction shareAction = new ShareAction(this);
            shareAction.setPlatform(shareType);

            shareAction.withMedia(web);
            shareAction.share();
        }else{
            ShareAction shareAction = new ShareAction(this);
            shareAction.setPlatform(shareType);
            shareAction.withText(getShareVcard());
            shareAction.share();
        }
    }


    /**
     * Builds labelled lines: name, then newline-prefixed email and mobile (each also gated by
     * isShow), title and department. Example: name "N" with only title "T" gives
     * label_name+"N\n"+label_title+"T". An empty name makes the text start with a newline. A null
     * user gives null.
     */
    private String getShareVcard() {
        final StringBuilder builder;
        if(organizationUser != null){
            builder = new StringBuilder();
            if(!TextUtils.isEmpty(organizationUser.getCn())){
                builder.append(getString(R.string.mc_label_name));
                builder.append(organizationUser.getCn());
            }
            if(!TextUtils.isEmpty(organizationUser.getMail()) && isShow(organizationUser)){
                builder.append("\n");
                builder.append(getString(R.string.mc_label_email));
                builder.append(organizationUser.getMail());
            }
            if(!TextUtils.isEmpty(organizationUser.getMobile()) && isShow(organizationUser)){
                builder.append("\n");
                builder.append(getString(R.string.mc_label_phone));
                builder.append(organizationUser.getMobile());
            }
            if(!TextUtils.isEmpty(organizationUser.getPositionname())){
                builder.append("\n");
                builder.append(getString(R.string.mc_label_title));
                builder.append(organizationUser.getPositionname());
            }
            if(!TextUtils.isEmpty(organizationUser.getDepartmentname())){
                builder.append("\n");
                builder.append(getString(R.string.mc_label_depart));
                builder.append(organizationUser.getDepartmentname());
            }
        }else{
            builder = null;
        }
        return builder == null ? null : builder.toString();
    }

    /**
     * After an add or remove, hides the loading indicator, redraws the star label, and redraws the
     * remarks, because starring decides whether remarks can be edited.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.ChangeEvent event) {
        hideLoading();
        refreshDelOrAdd();
        handleRemarks();
    }
    
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.EditRemarksEvent event) {
        // The new remark is stored on the model before redrawing, because handleRemarks reads it
        // from organizationUser.
        organizationUser.setRemarks(event.getRemarks());
        handleRemarks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VcardContactEvent event) {
        showSaveLocalActionSheet();
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    /**
     * The action sheet titles come from R.array.operation_icon, and their indices map to Camera
     * and Local. The picture or gallery result returns through onActivityResult.
     */
    private void settingIcon() {

        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                switch (index) {
                    case Camera:
                        TakePhotoUtil.takePicture(getActivity());
                        break;

                    case Local:
                        TakePhotoUtil.takeGallery(getActivity());
                        break;

                    default:
                        break;
                }
            }
        };
        ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(getResources().getStringArray(R.array.operation_icon))
                .setCancelableOnTouchOutside(true).setListener(listener).build();
        sheet.show();
    }

    /**
     * Lets anonymous listeners and builders get this activity without qualifying
     * VCardActivity.this.
     */
    private Activity getActivity() {
        return this;
    }

    private void settingPersonalizedSignature() {
        // The current signature text is passed as oldSignature. The edited value comes back under
        // "signature" with SIGNATURE_REQUEST_CODE.
        Intent intent = new Intent(context, SignatureActivity.class);
        intent.putExtra("oldSignature", navSignature.getText().toString());
        startActivityForResult(intent, SIGNATURE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result is ignored, so data, which can be null on cancel, is read only for
        // successful results.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Gallery results are copied to a temp file first. Camera results go straight to cropping.
        // A finished crop uploads the file named by the "image-path" extra.
        switch (requestCode) {
            case SIGNATURE_REQUEST_CODE:
                navSignature.setText(data.getStringExtra("signature"));
                break;
            case TakePhotoUtil.REQUEST_GALLERY:
                createIconInLocal(data);
                break;
            case TakePhotoUtil.REQUEST_CAMERA:
                noticeToStartCropImageActivity();
                break;
            case TakePhotoUtil.REQUEST_CROP:
                uploadHeadPhoto(data.getStringExtra("image-path"));
                break;
        }
    }

    /**
     * On an IO thread, copies the picked content URI into TakePhotoUtil.USER_TEMP_FILE, closing
     * both streams in nested finally blocks even if the copy throws. Back on the main thread,
     * cropping starts. Errors are only logged, and then no crop is started.
     */
    void createIconInLocal(final Intent data) {

        addDisposable(
                Flowable.just(data)
                        .subscribeOn(Schedulers.io())
                        .doOnNext(new Consumer<Intent>() {
                            @Override
                            public void accept(Intent intent) throws Exception {
                                InputStream inputStream = null;
                                try {
                                    inputStream = context.getContentResolver().openInputStream(
                                            data.getData());
                                    FileOutputStream fileOutputStream = null;
                                    try {
                                        fileOutputStream = new FileOutputStream(new File(TakePhotoUtil.USER_TEMP_FILE));
                                        TakePhotoUtil.copyStream(inputStream, fileOutputStream);
                                    } finally {
                                        if (fileOutputStream != null) {
                                            fileOutputStream.close();
                                        }
                                    }
                                } finally {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Intent>() {
                            @Override
                            public void accept(Intent intent) throws Exception {
                                noticeToStartCropImageActivity();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        })
        );
    }

    void noticeToStartCropImageActivity() {
        //启动裁剪图像的Activity
        TakePhotoUtil.startCropImage(getActivity());
    }

    /**
     * The MAM login type uploads through the MapSDK avatar endpoint. Every other login type uses
     * the contact REST client. The result types differ, which handleUploadHeadPhotoResult relies
     * on.
     */
    void uploadHeadPhoto(@NonNull String imagePath) {
        if (LoginBean.loginType == LoginType.MAM){
            uploadPhotoMAM(imagePath);
        } else {
            uploadPhoto(imagePath);
        }
    }

    /**
     * The path becomes a File, and the filter drops it if it does not exist. Then the stream
     * completes empty, nothing is uploaded, and doOnTerminate still hides the loading indicator.
     * The multipart request carries the file under "file", the base appkey and this card's uid.
     */
    private void uploadPhoto(@NonNull String imagePath) {
        Observable.just(imagePath)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String path) throws Exception {
                        return new File(path);
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        return file.exists();
                    }
                })
                .concatMap(new Function<File, ObservableSource<Result<AttachmentInfo>>>() {
                    @Override
                    public ObservableSource<Result<AttachmentInfo>> apply(File file) throws Exception {
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                        RequestBody appKeyBody = RequestBody.create(MediaType.parse("multipart/form-data"), MapSDK.getBaseAppKey());
                        RequestBody uidBody = RequestBody.create(MediaType.parse("multipart/form-data"), uid);
                        return contactBean.getRxRestClient().uploadPersonalPhoto(appKeyBody, uidBody, body);
                    }
                })
                .compose(this.<Result<AttachmentInfo>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<Result<AttachmentInfo>>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Result<AttachmentInfo> result) throws Exception {
                        handleUploadHeadPhotoResult(result);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }
                });
    }

    /**
     * Follows the same steps as uploadPhoto but sends to MapSDK's updateUserAvatar. It is bound
     * with bindToLifecycle instead of DESTROY, and it prints failures rather than logging them.
     */
    public void uploadPhotoMAM(@NonNull String imagePath) {
        Observable.just(imagePath)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String path) throws Exception {
                        return new File(path);
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        return file.exists();
                    }
                })
                .concatMap(new Function<File, Observable<Result<AvatarInfo>>>() {
                    @Override
                    public Observable<Result<AvatarInfo>> apply(File file) throws Exception {
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                        RequestBody appKeyBody = RequestBody.create(MediaType.parse("multipart/form-data"), MapSDK.getBaseAppKey());
                        RequestBody uidBody = RequestBody.create(MediaType.parse("multipart/form-data"), uid);
                        return MapSDK.provideMapRestClient(getActivity()).updateUserAvatar(appKeyBody, uidBody, body);
                    }
                })
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<Result<AvatarInfo>>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Result<AvatarInfo> result) throws Exception {
                        handleUploadHeadPhotoResult(result);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }
                });
    }

    /**
     * The data type selects the branch. AttachmentInfo also saves the URL to the local user table
     * and caches it under "sys_avatar" plus the current user's uid. AvatarInfo caches it under its
     * own uid. A success posts RefreshExtInfoEvent even if a branch threw. A failure toasts the
     * server message, and a null result toasts the generic upload error.
     */
    private void handleUploadHeadPhotoResult(Result result) {
        if (result != null) {
            if (result.isSuccess()) {
                try {
                    if (result.getData() instanceof AttachmentInfo) {
                        final String url = ((AttachmentInfo) result.getData()).getAttachment();
                            updateProfilePhoto(url);
                            GlideUtil.loadHeadFromUrl(navHeadImg, url);
                            ConfigBean.getInstance().config("sys_avatar" + MapSDK.getCurrentUser().getUid(), url);
                            EventBus.getDefault().post(new RefreshHeadInfoEvent(url));
                    }else if(result.getData() instanceof AvatarInfo){
                        AvatarInfo avatarInfo = (AvatarInfo)result.getData() ;
                        ConfigBean.getInstance().config("sys_avatar" + avatarInfo.getUid(), avatarInfo.getUrl());
                        GlideUtil.loadHeadFromUrl(navHeadImg,avatarInfo.getUrl());
                        EventBus.getDefault().post(new RefreshHeadInfoEvent(avatarInfo.getUrl()));
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
                EventBus.getDefault().post(new RefreshExtInfoEvent());
            } else {
                ToastBean.getInstance().showToast(result.getMsg());
            }
        } else {
            ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_upload_head_image_error);
        }
    }

    /**
     * An empty URL is ignored. The write to the user table runs on an IO thread as
     * fire-and-forget. Its row count is discarded, and exceptions are printed so the Observable
     * still completes.
     */
    public void updateProfilePhoto(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Observable.fromCallable(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                int result = 0;
                try {
                    result = OrgDaoFactory.getUserDao(context).updateUserPhoto(uid, appkey, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

        })
                .subscribeOn(Schedulers.io())
                .subscribe();

    }

    // 抛出切面通知中未声明的受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast does nothing at run time, and the original Throwable is
        // thrown unchanged. onCreate writes "throw sneakyThrow(...)" so its catch block still ends
        // in a throw.
        throw (T) thrown;
    }
}
