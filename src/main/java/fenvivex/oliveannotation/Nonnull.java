package fenvivex.oliveannotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import fenvivex.oliveannotation.meta.TypeQualifier;
import fenvivex.oliveannotation.meta.When;

/**
 * The annotated element must not be null.
 */
@Documented
@TypeQualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface Nonnull {
    When when() default When.ALWAYS;
}
