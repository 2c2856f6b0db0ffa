package com.branoro.activity;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * The woven closure of SettingActivity.confirmLogout: CustomAspect.confirmLogout's proceed runs
 * the original body.
 */
public class SettingActivity$AjcClosure1 extends AroundClosure {
    public SettingActivity$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        ((SettingActivity) this.state[0]).confirmLogout_aroundBody0();
        return null;
    }
}
