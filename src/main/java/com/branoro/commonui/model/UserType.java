package com.branoro.commonui.model;

/**
 * fileName：UserType <br>
 * for:用户类型 <br>
 *
 */

public enum UserType {
    /**
     * The no-argument UserEntity constructor defaults to Recipient.
     */
    Originator, // 发起方
    Recipient, // 接收方
}
