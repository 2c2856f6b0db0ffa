/*
 * Empty marker interface; LoadFinishListener extends it to group template callbacks under one
 * type.
 */
package com.framework.template.listener;

public interface TemplateListener {
}
