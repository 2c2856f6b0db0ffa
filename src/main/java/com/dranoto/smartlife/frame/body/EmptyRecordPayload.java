/*
 * An AbstractRecord with no fields; Gson maps any JSON object onto it and ignores every key.
 */
package com.dranoto.smartlife.frame.body;

import com.dranoto.smartlife.frame.protocol.AbstractRecord;

public class EmptyRecordPayload extends AbstractRecord {}
