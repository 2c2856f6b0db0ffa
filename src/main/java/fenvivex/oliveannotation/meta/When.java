package fenvivex.oliveannotation.meta;

/**
 * Result of a qualifier check, as returned by TypeQualifierValidator.forConstantValue.
 */
public enum When {

    /** Value always has the designated type qualifier	 */
    ALWAYS, 
    
    /**
     * Whether the value has the designated type qualifier depends on 
     * analysis or analysis is disabled.
     * Callers should treat values annotated with this just like
     * unqualified values.
     */
    UNKNOWN,
    
    /** Value may have the designated type qualifier. */
    MAYBE,
    
    /** Value never has the designated type qualifier. */
    NEVER

}
