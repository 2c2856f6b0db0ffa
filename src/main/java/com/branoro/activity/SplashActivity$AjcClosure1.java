package com.branoro.activity;

import org.aspectj.runtime.internal.AroundClosure;

public class SplashActivity$AjcClosure1 extends AroundClosure {
    public SplashActivity$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        ((SplashActivity) this.state[0]).goTo_aroundBody0();
        return null;
    }
}
