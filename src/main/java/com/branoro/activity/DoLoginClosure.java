/*
 * Carries the activity, user name and join point so the custom aspect's around advice can continue
 * into LoginActivity.doLoginBody; run ignores its arguments and returns null.
 */
package com.branoro.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DoLoginClosure extends AroundClosure {
    public DoLoginClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LoginActivity.doLoginBody((LoginActivity) state[0], (String) state[1], (JoinPoint) state[2]);
        return null;
    }
}
