package com.lanrobex.office.wio.docmodel.properties;

import java.io.Serializable;

/**
 * The properties of one document element, by int name (the constants of the *Properties
 * classes, registered in PropertyNames).
 */
public abstract class ElementProperties implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** The property of that name, or null when it is not set. */
    public Property getProperty(int name) {
        return getPropertyImpl(name);
    }

    public abstract Property getPropertyImpl(int name);

    public abstract boolean isEmpty();

    public abstract void copyPropertiesTo(HashMapElementProperties hashMapProps);

    /** The properties that differ between this set and the given one. */
    public abstract HashMapElementProperties compareTo(HashMapElementProperties properties);

    @Override
    public ElementProperties clone() {
        try {
            return (ElementProperties) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
