package com.branoro.widget;

// CORE-SHELL
public class NestRadioGroup {
}
