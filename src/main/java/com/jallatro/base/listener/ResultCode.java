/*
 * Four outcome constants, passed with a message to SessionInitResultListener.
 */
package com.jallatro.base.listener;

public  enum  ResultCode{
    SUCCESS,
    FAIL,
    NOT_EXIST_MODULE,
    UNAUTHORIZED;
}
