/*
 * Exposes to this package a fixed integer table and a revision method that always returns 3.
 */
package com.branoro.msmartsdk.sndecode;

public class GlobalSettings {

	static int[] ConfusionKey = { 22, 11, 34, 5, 19, 27, 4, 20, 35, 3, 15, 21,
			16, 26, 8, 37, 33, 6, 31, 29, 28, 39, 14, 36, 32, 9, 25, 18, 10,
			17, 38, 30, 24, 7, 13, 2, 12, 1, 40, 23 };

	static int Revision() {
		return 3;
	}

}
