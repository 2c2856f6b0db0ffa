package com.branoro;

// CORE-SHELL
public class IApplication {
}
