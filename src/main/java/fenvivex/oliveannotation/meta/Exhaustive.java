package fenvivex.oliveannotation.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Type qualifiers with this annotation are exhaustive,
 * in the sense that every value exhibits some type qualifier in the same group.
 */ 
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Exhaustive {

}
