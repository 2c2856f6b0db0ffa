package fenvivex.oliveannotation.meta;

import java.lang.annotation.Annotation;

import fenvivex.oliveannotation.Nonnull;

/**
 * Validates constant values against a particular TypeQualifier annotation.
 */

public interface TypeQualifierValidator<A extends Annotation> {

    /**
     * Checks a constant value to see if it's legal for a 
     * TypeQualifierValue
     * @param annotation
     *            the TypeQualifier annotation which you want to annotate the value to
     * @param value
     *            constant Object value.
     * @return when value should be considered as matching the TypeQualifier.
     */
    @Nonnull
    public When forConstantValue(@Nonnull A annotation,
                                 Object value);

}
