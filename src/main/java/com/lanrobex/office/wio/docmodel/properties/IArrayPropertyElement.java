/*
 * Array property elements must be serializable and expose a public clone.
 */
package com.lanrobex.office.wio.docmodel.properties;

import java.io.Serializable;

public interface IArrayPropertyElement extends Cloneable,Serializable
{
   public Object clone();
}
