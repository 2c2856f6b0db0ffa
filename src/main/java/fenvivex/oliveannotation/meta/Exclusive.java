package fenvivex.oliveannotation.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Type qualifiers with this annotation are exclusive; that is, a value
 * that has one of the type qualifiers in a group does not have any
 * other type qualifier in the same group.
 */
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Exclusive {

}
