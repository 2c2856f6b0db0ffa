/*
 * Hosts the gesture-lock and fingerprint screens in one activity, and the intent's mode extra
 * chooses which fragment to show. onCreate and onNewIntent both call onStartFragment, which
 * resolves AUTH from the pattern-lock setting and replaces the fragment in the container. The
 * first display is animated; a reused instance is not. Callers build the launching intent through
 * IntentBuilder, and the force extra turns the back key off.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.branoro.bean.SettingBean;
import com.branoro.fragment.FingerprintFragment;
import com.branoro.fragment.PatternLockAuthFragment;
import com.branoro.fragment.PatternLockFragment;
import com.branoro.fragment.PatternLockTipFragment;
import com.branoro.utils.FragmentUtil;
import com.solrorix.dc.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 手势密码设置
 */

public class LockActivity extends McBaseActivity {

    /**
     * Values for EXTRA_MODE. AUTH is never shown directly: it is turned into AUTH_FINGER_PATTER or
     * AUTH_FINGER.
     */
    public static final int TIP = 1;
    public static final int SET = 2;
    public static final int SETTING = 3;
    public static final int AUTH_FINGER_PATTER=4;//指纹或手势
    public static final int AUTH_FINGER=5;//指纹验证
    public static final int AUTH=6;
    /**
     * Keys of the intent extras read by onStartFragment and onBackPressed.
     */
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_UNLOCK = "unlock";
    public static final String EXTRA_FORCE = "force";

    /**
     * Lets lint reject ints other than these six modes in IntentBuilder.mode.
     */
    @IntDef({TIP, SET, SETTING,AUTH_FINGER_PATTER,AUTH_FINGER,AUTH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    /**
     * setIntent must come first so that onStartFragment reads the new extras rather than the ones
     * from the first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onStartFragment(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);
        ButterKnife.bind(this);
        onStartFragment(false);
    }

    private void onStartFragment(boolean noAnim) {
        Fragment f = null;

        // A missing mode yields -1, which falls to the default branch and finishes the activity.
        int mode = getIntent().getIntExtra(EXTRA_MODE, -1);

        // AUTH 按设置选择手势+指纹或仅指纹认证
        if(mode==AUTH){
            // With the pattern lock enabled, authentication offers pattern or fingerprint;
            // otherwise it offers fingerprint only.
            if(SettingBean.getInstance().isLockPatternEnable()){
                mode=AUTH_FINGER_PATTER;
            }
            else{
                mode=AUTH_FINGER;
            }
        }

        switch (mode) {
            //指纹+手势锁认证
            case AUTH_FINGER_PATTER:
                f = PatternLockAuthFragment.newInstance();

                startFragment(f, noAnim);
                break;
            //指纹认证
            case AUTH_FINGER:
                f = FingerprintFragment.newInstance();

                startFragment(f, noAnim);
                break;
            case SETTING:
            case SET:
                // SET and SETTING share one fragment, which receives the mode plus all of the
                // intent's extras, such as unlock and force.
                f = PatternLockFragment.newInstance(mode);
                f.setArguments(getIntent().getExtras());
                startFragment(f, noAnim);
                break;
            case TIP:
                PatternLockTipFragment fragment = PatternLockTipFragment.newInstance();
                fragment.setArguments(getIntent().getExtras());
                startFragment(fragment, noAnim);
                break;
            // Unknown modes, including -1, close the activity without showing anything.
            default:
                finish();
        }
    }

    /**
     * Both paths replace whatever is in pattern_lock_layout. The animated path slides in from the
     * right and uses the reverse slide for the pop animations.
     */
    private void startFragment(Fragment f, boolean noAnim) {
        if (noAnim) {
            FragmentUtil.replaceFragment(getSupportFragmentManager(),
                    f, R.id.pattern_lock_layout);
        } else {
            FragmentUtil.replaceFragmentWithAnim(getSupportFragmentManager(),
                    f, R.id.pattern_lock_layout,
                    com.branoro.R.anim.slide_in_right, com.branoro.R.anim.slide_out_left,
                    com.branoro.R.anim.slide_in_left, com.branoro.R.anim.slide_out_right);
        }
    }

    @Override
    public void onBackPressed() {
        // When force is true, back is swallowed so the user cannot leave the lock screen.
        if (!getIntent().getBooleanExtra(EXTRA_FORCE, false)) {
            super.onBackPressed();
        }
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static class IntentBuilder {

        private Context context;
        private Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, LockActivity.class);
        }

        /**
         * Only adds extras and flags to the intent; nothing starts until start() is called, or the
         * intent is taken with get().
         */
        public IntentBuilder mode(@Mode int mode) {
            intent.putExtra(EXTRA_MODE, mode);
            return this;
        }

        /**
         * setFlags replaces the whole flag set instead of adding to it.
         */
        public IntentBuilder flag(int flag) {
            intent.setFlags(flag);
            return this;
        }

        /**
         * 强制拦截，不能back
         */
        public IntentBuilder force(boolean force) {
            intent.putExtra(EXTRA_FORCE, force);
            return this;
        }

        public void start() {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        /**
         * Returns the built intent, for callers that launch it themselves, for example to get a
         * result.
         */
        public Intent get() {
            return intent;
        }
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }
}
