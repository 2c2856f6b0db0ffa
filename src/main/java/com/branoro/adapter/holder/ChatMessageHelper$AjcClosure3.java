/*
 * Wraps one createCocoTask call as an AspectJ around closure. run unpacks the state array (helper,
 * activity, message, boxed int type, join point) in that order and passes them to
 * ChatMessageHelper.createCocoTask_aroundBody2, then returns null.
 */
package com.branoro.adapter.holder;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.im.sdk.model.IMMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChatMessageHelper$AjcClosure3 extends AroundClosure {

	public ChatMessageHelper$AjcClosure3(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		ChatMessageHelper.createCocoTask_aroundBody2((ChatMessageHelper) state[0], (BaseActivity) state[1],
				(IMMessage) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
