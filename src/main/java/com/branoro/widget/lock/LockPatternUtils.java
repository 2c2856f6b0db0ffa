package com.branoro.widget.lock;

// CORE-SHELL
public class LockPatternUtils {
}
