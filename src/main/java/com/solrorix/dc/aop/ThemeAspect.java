package com.solrorix.dc.aop;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.branoro.commonui.activity.BaseActivity;
import com.solrorix.dc.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

/**
 * The app's colours on the screens it advises: the status bar takes the title bar's colour
 * (mc_title_background) on screens with a title bar and on the home tabs.
 */
@Aspect
public class ThemeAspect {

    private static Throwable ajc$initFailureCause;
    public static ThemeAspect ajc$perSingletonInstance = null;

    static {
        try {
            ThemeAspect.ajc$postClinit();
        } catch (Throwable e) {
            ThemeAspect.ajc$initFailureCause = e;
        }
    }

    private static void ajc$postClinit() {
        ThemeAspect.ajc$perSingletonInstance = new ThemeAspect();
    }

    public static ThemeAspect aspectOf() {
        if (ThemeAspect.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.solrorix.dc.aop.ThemeAspect", ThemeAspect.ajc$initFailureCause);
        }
        return ThemeAspect.ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ThemeAspect.ajc$perSingletonInstance != null;
    }

    /**
     * A screen without a title bar (login, guide) keeps the status bar it set itself.
     */
    @After("execution(* com.branoro.activity.*.onCreate(..))")
    public void setActivityTheme(JoinPoint joinPoint) {
        Object target = joinPoint.getTarget();
        if (target instanceof BaseActivity && ((BaseActivity) target).hasActionbar()) {
            tintStatusBar((Activity) target);
        }
    }

    @After("execution(* com.branoro.activity.VCardActivity.onCreate(..))")
    public void vcardOncreate(JoinPoint joinPoint) {
        tintStatusBar((Activity) joinPoint.getTarget());
    }

    @After("execution(* com.branoro.fragment.*.onCreate(..))")
    public void setFragmentTheme(JoinPoint joinPoint) {
        tintStatusBar(((Fragment) joinPoint.getTarget()).getActivity());
    }

    @After("execution(* com.branoro.fragment.MessageFragment.afterViews(..))")
    public void messageFragmentCreate(JoinPoint joinPoint) {
        tintStatusBar(((Fragment) joinPoint.getTarget()).getActivity());
    }

    @After("execution(* com.branoro.fragment.ContactGroupFragment.onViewCreated(..))")
    public void contactGroupFragment(JoinPoint joinPoint) {
        tintStatusBar(((Fragment) joinPoint.getTarget()).getActivity());
    }

    /**
     * The Me tab shares the window with the other tabs: its colour is set again each time it shows.
     */
    @After("execution(* com.branoro.fragment.MeFragment2.setUserVisibleHint(..))")
    public void meFragmentUserVisibleHint(JoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        if (args.length > 0 && Boolean.TRUE.equals(args[0])) {
            tintStatusBar(((Fragment) joinPoint.getTarget()).getActivity());
        }
    }

    private void tintStatusBar(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.mc_title_background));
        }
    }
}
