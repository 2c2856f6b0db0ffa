package com.branoro.util.jinglun;

// CORE-SHELL
public class IDCardReadTask {
}
