/*
 * Holds back a join point until login succeeds, then lets it proceed. The constructor registers on
 * EventBus, and because the subscription is sticky, a login-success event posted earlier is
 * delivered during registration.
 */
package com.solrorix.dc.aop;

import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.type.AuthType;

import org.aspectj.lang.ProceedingJoinPoint;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SplashToMainChecker {
    boolean loginOk ;
    ProceedingJoinPoint joinPoint ;

    public SplashToMainChecker(ProceedingJoinPoint joinPoint) {
        this.joinPoint = joinPoint;
        loginOk = false;
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true)
    public void onEvent(AuthEvent event) {
        if (event.getAuthType() == AuthType.LOGIN_SUCCESS) {
            loginOk = true ;
            check();
        }
    }

    public void check() {
        if (joinPoint != null && loginOk) {
            try {
                // Unregistering before proceed means a later login event cannot make the join
                // point run a second time.
                EventBus.getDefault().unregister(this);
                joinPoint.proceed();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

}
