/*
 * Keeps the fragment and join point in its state array, and when the aspect proceeds it calls
 * MeFragment2.getOptionItemsAround with them.
 */
package com.branoro.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MeFragment2$AjcClosure1 extends AroundClosure {
    public MeFragment2$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;

        return MeFragment2.getOptionItemsAround((MeFragment2)state[0],(JoinPoint)state[1]);
    }
}
