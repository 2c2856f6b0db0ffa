/*
 * Marker base type for record types; it is not an AbstractPayload, so it is never request data.
 */
package com.dranoto.smartlife.frame.protocol;

import java.io.Serializable;

public abstract class AbstractRecord implements Serializable {

}
