package fenvivex.oliveannotation.concurrent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The presence of this annotation on a class declaration indicates
 * that instances are not thread safe.
 * When this annotation is present on an interface,
 * it indicates that all implementations are not thread safe.
 * When this annotation appears on an abstract class,
 * subclasses are not thread safe.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE })
public @interface NotThreadSafe {
}
