/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace; no registry serves it): a message the trace service pushes (the stand-in sends none).
 */
package com.baidu.trace.model;

public class PushMessage {
}
