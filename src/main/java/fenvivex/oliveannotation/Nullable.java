package fenvivex.oliveannotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The annotated element could be null under some circumstances.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Nullable {
}
