package com.branoro.luckymoney.exception;

/** A failed grab or open of a packet, reported with the call and its duration as the cause. */
public class NewRobSpliteExeception extends Exception {
    public NewRobSpliteExeception(String message, Throwable cause) {
        super(message, cause);
    }
}
