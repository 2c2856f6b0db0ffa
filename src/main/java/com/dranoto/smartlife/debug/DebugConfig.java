/*
 * Global switch; when true, MessageCodec prints the JSON text of frames it encodes and decodes.
 */
package com.dranoto.smartlife.debug;

public final class DebugConfig {
    public static boolean enabled = false;
}
