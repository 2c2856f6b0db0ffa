package com.branoro.model;

// CORE-SHELL
public class IMMessageWithGroup {
}
