/*
 * Replaces parts of the "Me" screen's behavior with around advice. It supplies a MeFragment2 as
 * the me fragment, builds that fragment's option list, opens a picture viewer for the avatar, and
 * returns fixed answers to two yes/no checks on other screens. None of the advice methods call
 * proceed, so the bodies of the advised methods never run and these results are used in their
 * place. The option list adds an invite entry, which opens a web page, and a change-community
 * entry, which shows the cached community name and is visible only when CustomAspect.isWuye()
 * returns true.
 */
package com.solrorix.dc.aop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.branoro.ConnectApplication;
import com.branoro.activity.PicViewerActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.fragment.McBaseFragment;
import com.branoro.fragment.MeFragment2;
import com.branoro.fragment.mefragment.MeFragmentDefaultOptions;
import com.branoro.fragment.mefragment.MeFragmentDiv;
import com.branoro.fragment.mefragment.MeFragmentItem;
import com.branoro.fragment.mefragment.MeFragmentOption;
import com.branoro.rest.bean.SigeAdminUserInfo;
import com.solrorix.dc.R;
import com.solrorix.dc.activity.DcChooseCommunityActivity;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Like the other aspects, it builds one instance in the static initializer and keeps the failure
 * cause, if any, for aspectOf.
 */
@Aspect
public class MeOptionAspect {

    private static Throwable ajc$initFailureCause;
    public static MeOptionAspect ajc$perSingletonInstance = null;

    static {
        try {
            MeOptionAspect.ajc$postClinit();
        } catch (Throwable e) {
            MeOptionAspect.ajc$initFailureCause = e;
        }
    }

    private static void ajc$postClinit() {
        MeOptionAspect.ajc$perSingletonInstance = new MeOptionAspect();
    }

    public static MeOptionAspect aspectOf() {
        if (MeOptionAspect.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.solrorix.dc.aop.MeOptionAspect", MeOptionAspect.ajc$initFailureCause);
        }
        return MeOptionAspect.ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return MeOptionAspect.ajc$perSingletonInstance != null;
    }

    @Around("execution(* com.branoro.fragment.HomeFragment.createMeFragment(..))")
    public McBaseFragment createMeFragment(ProceedingJoinPoint thisJoinPoint) {
        // A new MeFragment2 is returned on every call, and createMeFragment's own body is skipped.
        return new MeFragment2();
    }

    @Around("execution(*  com.branoro.fragment.MeFragment2.getOptionItems(..))")
    public List<MeFragmentItem> getOptions(final ProceedingJoinPoint thisJoinPoint) {

        // 邀请 选项
        MeFragmentOption INVITE_OPTIONS = new MeFragmentOption(R.drawable.dc_inv, R.string.invite_friend) {
            @Override
            protected String getLabel() {
                return ConnectApplication.getInstance()
                        .getString(R.string.invite_friend);
            }

            @Override
            public void onClick(final View view, MeFragmentItem item, MeFragment2 fragment) {
                WebHelper.intent(view.getContext()).from(From.WEB_NO_TITLE).url("https://portal.example/share/#/?solrorix_nav_header_is_hide=yes").start();
            }
        };

        // 转社区选项
        MeFragmentOption CHANGE_AREA_OPTIONS = new MeFragmentOption(R.drawable.dc_change_area, R.string.setting_change_area) {

            @Override
            public boolean visible() {
                // When this returns false, the entry stays hidden even though it is still in the
                // list.
                return CustomAspect.isWuye();
            }

            @Override
            protected String getLabel() {
                String label = ConnectApplication.getInstance()
                        .getString(R.string.setting_change_area);
                // For example, a cached community name "Park" gives the label "<change
                // area>(Park)". Any exception, such as a missing or unparsable cache entry, falls
                // back to the plain label.
                try {
                    String json = ConfigBean.getInstance().get("user_dc_sige_user_info");
                    SigeAdminUserInfo sigeUserInfo = new Gson().fromJson(json, SigeAdminUserInfo.class);
                    label = ConnectApplication.getInstance()
                            .getString(R.string.setting_change_area) + "(" + sigeUserInfo.getJobCommunityName() + ")";
                } catch (Exception e) {
                }
                return label;
            }
            @Override
            public void onClick(final View view, MeFragmentItem item, MeFragment2 fragment) {
                // The context comes from the advised MeFragment2 instance, obtained through
                // getTarget, not from the clicked view.
                Context mContext = ((MeFragment2) thisJoinPoint.getTarget()).getContext();
                Intent intent = new Intent(mContext, DcChooseCommunityActivity.class);
                mContext.startActivity(intent);
            }
        };

        List<MeFragmentItem> list = new ArrayList<>();
        list.add(new MeFragmentDiv());
        list.add(MeFragmentDefaultOptions.WALLET_OPTIONS);
        list.add(MeFragmentDefaultOptions.EMAIL_OPTIONS);
        list.add(MeFragmentDefaultOptions.FAV_OPTIONS);
        list.add(new MeFragmentDiv());
        list.add(INVITE_OPTIONS);
        list.add(CHANGE_AREA_OPTIONS);
        list.add(new MeFragmentDiv());
        list.add(MeFragmentDefaultOptions.FEED_BACK_OPTIONS);
        list.add(MeFragmentDefaultOptions.SETTING_OPTIONS);
        return list;
    }

    @Around("execution(* com.branoro.fragment.MeFragment2.isShowBigImg(..))")
    public void isShowBigImg(ProceedingJoinPoint thisJoinPoint) {
        // The advised method's first argument has to be an Activity and its second a String uid,
        // or these casts throw.
        Activity activity = (Activity) thisJoinPoint.getArgs()[0];
        String uid = (String) thisJoinPoint.getArgs()[1];
        Intent intent = new Intent(activity, PicViewerActivity.class);
        intent.putExtra("nav_uid", uid);
        intent.putExtra("show_vcard_nav", true);
        intent.putExtra("noActionBar", true);
        activity.startActivity(intent);
    }

    @Around("execution(* com.branoro.activity.VCardActivity.isShowBigImg(..))")
    public boolean showBigImg() {
        // VCardActivity.isShowBigImg now always returns true.
        return true;
    }

    @Around("execution(* com.branoro.activity.SettingActivity.shareFriend(..))")
    public boolean shareFriend() {
        // SettingActivity.shareFriend now always returns false.
        return false;
    }

}
