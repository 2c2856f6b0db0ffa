/*
 * A payload with no fields, giving RequestEnvelope a non-null data value that serializes to {}.
 */
package com.dranoto.smartlife.frame.body;

import com.dranoto.smartlife.frame.protocol.AbstractPayload;

public final class EmptyBodyPayload extends AbstractPayload {}
