package com.lanrobex.office.wio.docmodel.properties;

import java.io.Serializable;

/**
 * A value of a document element's property (a font size, a colour, ...). Properties compare by
 * value through equals(Property).
 */
public abstract class Property implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** Stands for "explicitly no value"; stored without validation. */
    public static final Property NULL = new Property() {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean equals(Property p) {
            return p == this;
        }

        @Override
        public String toString() {
            return "NULL";
        }
    };

    public abstract boolean equals(Property p);

    @Override
    public boolean equals(Object o) {
        return o instanceof Property && equals((Property) o);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
