/*
 * Empty model class declaring no fields or methods.
 */
package com.framework.lib.net.model;

public class EmptyInfo {

}
