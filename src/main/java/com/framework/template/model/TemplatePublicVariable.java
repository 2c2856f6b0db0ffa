/*
 * Holds the shared key string under which a request code is passed.
 */
package com.framework.template.model;

public interface TemplatePublicVariable {
    String REQUEST_CODE = "requestCode";
}
