package fenvivex.oliveannotation.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * This annotation is used to designate an annotation class that acts as
 * a nickname (synonym) for a particular combination of type qualifiers.
 */

@Target(ElementType.ANNOTATION_TYPE)
@Documented
public @interface TypeQualifierNickname {

}
