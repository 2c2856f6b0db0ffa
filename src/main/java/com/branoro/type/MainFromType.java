/*
 * Six tags naming where the main flow was entered from.
 */
package com.branoro.type;

public enum MainFromType {
    MAIN, GUIDE, SPLASH, LOGIN, NOTIFICATION, FRON_FROM_BACK
}
