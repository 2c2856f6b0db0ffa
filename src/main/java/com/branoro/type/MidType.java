/*
 * Three plain constants, CONTACT, GROUP and DISSCUSS, carrying no data.
 */
package com.branoro.type;

public enum MidType {CONTACT, GROUP, DISSCUSS}
