/*
 * Lists four keys, NAME, TIME, SIZE and TYPE, for ordering entries.
 */
package com.branoro.filepicker.type;

public enum SortType {

	NAME, TIME, SIZE, TYPE
}
