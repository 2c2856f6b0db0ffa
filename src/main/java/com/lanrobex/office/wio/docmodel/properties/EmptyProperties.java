/*
 * A single shared ElementProperties that holds nothing: getPropertyImpl returns null, isEmpty
 * returns true, copyPropertiesTo adds nothing to its target, and clone hands back INSTANCE rather
 * than a new object.
 */
package com.lanrobex.office.wio.docmodel.properties;

/**
 * 不包含任何属性的 {@link ElementProperties} 实现。
 */
public class EmptyProperties extends ElementProperties {
    private static final long serialVersionUID = 1L;
    public static EmptyProperties INSTANCE = new EmptyProperties();

    private EmptyProperties() {
    }

    @Override
    public ElementProperties clone() {
        return INSTANCE;
    }

    @Override
    public void copyPropertiesTo(HashMapElementProperties hashMapProps) {
    }

    @Override
    public boolean equals(Object obj) {
        // Compares by type only, since no instance carries any state.
        return obj instanceof EmptyProperties;
    }

    @Override
    public Property getPropertyImpl(int name) {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public String toString() {
        return "{no properties}";
    }

    @Override
    public HashMapElementProperties compareTo(HashMapElementProperties elementProperties) {
        return null;
    }
}
