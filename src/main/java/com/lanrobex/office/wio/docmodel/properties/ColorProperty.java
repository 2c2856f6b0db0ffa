package com.lanrobex.office.wio.docmodel.properties;

/** A colour as ARGB; AUTOCOLOR means "the automatic colour" (none given). */
public class ColorProperty extends Property {
    private static final long serialVersionUID = 1L;

    public static final ColorProperty AUTOCOLOR = new ColorProperty(0);

    private final int mARGB;

    public ColorProperty(int argb) {
        mARGB = argb;
    }

    @Override
    public boolean equals(Property p) {
        return p instanceof ColorProperty && ((ColorProperty) p).mARGB == mARGB;
    }

    @Override
    public int hashCode() {
        return mARGB;
    }

    @Override
    public String toString() {
        return this == AUTOCOLOR ? "Color(auto)" : "Color(" + Integer.toHexString(mARGB) + ")";
    }
}
