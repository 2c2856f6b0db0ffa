package fenvivex.oliveannotation.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a type qualifier.
 * The type of values the qualifier applies to can be chosen
 * with <b>applicableTo</b>.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
@Documented
public @interface TypeQualifier {

    /**
     * TypeQualifier values are applicable to Objects by default.
     * 
     * @return Class type of the values the qualifier applies to.
     */
    public Class<?> applicableTo() default Object.class;

}
