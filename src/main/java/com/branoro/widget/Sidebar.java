package com.branoro.widget;

// CORE-SHELL
public class Sidebar {
}
