package com.garvira.sportal.entry;

/** A result that carries only its code, message and reply JSON. */
public class SPMsgRspEmpty extends SPMsgRsp<Object> {
}
