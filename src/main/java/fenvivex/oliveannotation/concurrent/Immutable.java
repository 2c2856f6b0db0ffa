package fenvivex.oliveannotation.concurrent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The presence of this annotation on the declaration of type {@code T}
 * indicates that instances are immutable.
 * If {@code T} is a subtype of {@code U},
 * and {@code U} is annotated as being immutable,
 * then {@code T} is also immutable unless otherwise specified.
 * Because the immutability of a class can't be checked statically,
 * it is generally reasonable to trust these annotations.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE })
public @interface Immutable {
}
