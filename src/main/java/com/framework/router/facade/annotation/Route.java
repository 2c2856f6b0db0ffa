package com.framework.router.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity, fragment or IProvider as the target of a route path, such as
 * "/order/order/activity/order_info". Read at run time by ARouter.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Route {

    String path();

    /** What the page or service is, for people. */
    String name() default "";
}
