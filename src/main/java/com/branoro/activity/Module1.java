package com.branoro.activity;

/**
 * Reuses ModuleWebActivity unchanged under a separate activity class name.
 */
public class Module1 extends ModuleWebActivity {
}
