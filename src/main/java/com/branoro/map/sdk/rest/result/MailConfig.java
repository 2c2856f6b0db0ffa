package com.branoro.map.sdk.rest.result;

/**
 * Answer of sysconfig/getEmailConfig (the company mail settings); no reader takes fields from it.
 */
public class MailConfig {
}
