package fenvivex.oliveannotation.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to designate the default type qualifiers to
 * apply to a collection of program elements (that is, a set of package
 * definitions, type declarations (including annotation type declarations)
 * method declarations (including constructor declarations), and field 
 * declarations).  Note that parameter declarations may be addressed
 * by applying this annotation to the method or its containing class 
 * declaration.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
@Documented
public @interface TypeQualifierDefault {

    /**
     * @return {@code ElementType[]} which enumerate to what program elements the 
     *         default applies.
     */
    public ElementType[] value() default {};

}
