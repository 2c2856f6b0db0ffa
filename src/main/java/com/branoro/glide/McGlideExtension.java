/*
 * Holds no state or behavior, and its private constructor blocks instantiation.
 */
package com.branoro.glide;

public class McGlideExtension {

    private McGlideExtension() {
    }
}
