package com.branoro.activity;

import org.aspectj.runtime.internal.AroundClosure;

public class SplashActivity$AjcClosure3 extends AroundClosure {
    public SplashActivity$AjcClosure3(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        return ((SplashActivity) this.state[0]).getObservable_aroundBody2();
    }
}
