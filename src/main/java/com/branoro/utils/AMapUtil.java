package com.branoro.utils;

// CORE-SHELL
public class AMapUtil {
}
