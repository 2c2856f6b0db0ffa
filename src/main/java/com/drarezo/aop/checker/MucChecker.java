package com.drarezo.aop.checker;

import com.branoro.event.MucServerListOkEvent;

import org.aspectj.lang.ProceedingJoinPoint;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Holds a join point (SplashActivity.goTo) until the server list is known: MucServerListBean posts
 * MucServerListOkEvent sticky once it has the servers, from the local copy or from the server.
 */
public class MucChecker {
    private ProceedingJoinPoint joinPoint;

    public MucChecker(ProceedingJoinPoint joinPoint) {
        this.joinPoint = joinPoint;
        EventBus.getDefault().register(this);
    }

    /**
     * Sticky, so an event posted before construction is delivered during register.
     */
    @Subscribe(sticky = true)
    public void onEvent(MucServerListOkEvent event) {
        if (joinPoint == null) {
            return;
        }
        // Unregistering first keeps a later event from proceeding the join point again.
        EventBus.getDefault().unregister(this);
        ProceedingJoinPoint point = joinPoint;
        joinPoint = null;
        try {
            point.proceed();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
