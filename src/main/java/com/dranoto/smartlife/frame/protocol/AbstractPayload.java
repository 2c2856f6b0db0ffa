/*
 * Marker base type for the bodies that RequestEnvelope.data and MessageCodec.encode accept.
 */
package com.dranoto.smartlife.frame.protocol;

import java.io.Serializable;

public abstract class AbstractPayload implements Serializable {

}
