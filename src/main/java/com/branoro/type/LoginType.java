/*
 * Two login kinds, IM and MAM, carrying no extra data.
 */
package com.branoro.type;

public enum LoginType {IM, MAM}
