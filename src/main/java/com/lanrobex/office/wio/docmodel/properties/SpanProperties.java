package com.lanrobex.office.wio.docmodel.properties;

/**
 * Properties of a run of text. DEFAULTS holds the values a run has when none is given; this
 * model sets none, so every property a run has counts as given.
 */
public class SpanProperties extends HashMapElementProperties {
    private static final long serialVersionUID = 1L;

    public static final SpanProperties DEFAULTS = new SpanProperties();
}
