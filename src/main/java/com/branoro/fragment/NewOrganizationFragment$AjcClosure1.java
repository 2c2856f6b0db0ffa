/*
 * AspectJ around-closure whose state array holds the fragment and its join point; run passes both
 * to the fragment's initData body and returns null.
 */
package com.branoro.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NewOrganizationFragment$AjcClosure1 extends AroundClosure {
   public NewOrganizationFragment$AjcClosure1(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      NewOrganizationFragment.initData_aroundBody0((NewOrganizationFragment)state[0], (JoinPoint)state[1]);
      return null;
   }
}
