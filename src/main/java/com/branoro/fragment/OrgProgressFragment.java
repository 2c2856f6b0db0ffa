/*
 * Shows an organization-sync progress dialog driven by EventBus events. The fragment registers
 * with the bus in onCreate and unregisters in onDestroy. Its views only exist after onCreateDialog
 * builds them, so updates arriving earlier fall through null checks. A SyncOrganizationEvent with
 * positive progress animates the radial widget toward the new value and replaces the tip text. A
 * HideSyncLoadingEvent dismisses the dialog and clears the organization user cache. Showing it
 * through show starts a marquee that advances every three seconds until the dialog view is
 * destroyed.
 */
package com.branoro.fragment;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branoro.R;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.widget.RadialProgressWidget;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.SyncOrganizationEvent;
import com.branoro.widget.AdvTextSwitcher;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrgProgressFragment extends RxAppCompatDialogFragment {
    private static final String TAG = OrgProgressFragment.class.getSimpleName();
    public static OrgProgressFragment newInstance() {
        return new OrgProgressFragment();
    }

    private RadialProgressWidget progressView;
    private TextView tips;
    private AdvTextSwitcher marquee;

    private ValueAnimator mAnimator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here pairs with the unregister in onDestroy, so events are received for the
        // whole life of the fragment, not only while the dialog view exists.
        EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_org_progress_dialog, null);

        progressView = (RadialProgressWidget) view.findViewById(R.id.progress_radial);
        tips = (TextView) view.findViewById(R.id.tips);
        marquee = (AdvTextSwitcher) view.findViewById(R.id.marquee);
        marquee.setTexts(getResources().getStringArray(R.array.marquee));
        // Starts the widget at zero so that the first updateProgress animates up from 0.
        progressView.setCurrentValue(0);
        progressView.setTouchEnabled(false);

        Dialog dialog = new AlertDialog.Builder(getContext(), R.style.org_sync_dialog).setView(view).create();
        // Only outside touches are blocked here; the dialog's general cancelable flag is left as
        // it is.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void startMarquee(){
        // The interval ticks off the main thread and is moved onto it before touching the view.
        // bindUntilEvent disposes the ticker when the dialog view is destroyed, and the null check
        // covers ticks before the view exists.
        io.reactivex.Flowable.interval(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new io.reactivex.functions.Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if(marquee != null){
                    marquee.next();
                }
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }

    /**
     * Any running animation is cancelled so two animators never write to the widget at once. The
     * new one starts from the value currently shown, so an interrupted animation continues from
     * where it stopped. Targets above 75 take 15000 ms and others 3000 ms; for example 40 animates
     * in 3 s and 80 in 15 s. The interpolator starts slow and speeds up toward the end.
     */
    public void updateProgress(int progress) {
        if(progressView != null) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mAnimator = ValueAnimator.ofInt(progressView.getCurrentValue(), progress);
            mAnimator.setDuration(progress > 75 ? 15000 : 3000);
            mAnimator.setInterpolator(new FastOutLinearInInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofInt yields Integer values, so the cast cannot fail.
                    int value = (Integer) animation.getAnimatedValue();
                    progressView.setCurrentValue(value);
                    // Forces a redraw, since only the stored value was changed.
                    progressView.invalidate();
                }
            });
            mAnimator.start();
        }
    }

    public void updateDescription(String description){
        if(tips != null){
            tips.setText(description);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event){
        // The sync may end after the host saved its state (the app in the background).
        dismissAllowingStateLoss();
        // Runs after dismissal, on the main thread because of the MAIN thread mode.
        OrganizationUserDao.getInstance().clearCache();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncOrganizationEvent event){
        // Events with zero or negative progress are ignored entirely, including their description.
        if(event.getProgress() > 0) {
            updateProgress(event.getProgress());
            updateDescription(event.getDescription());
        }
    }

    /**
     * Uses the class's simple name as the fragment tag.
     */
    public final void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // super.show commits a transaction that can throw once the host has saved its state. The
        // fallback adds the fragment with a state-loss commit instead, and in that path the
        // marquee is not started.
        try {
            super.show(manager, tag);
            startMarquee();
        }catch (Exception e){
            e.printStackTrace();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }
}
