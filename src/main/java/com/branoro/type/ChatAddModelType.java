package com.branoro.type;

// CORE-SHELL
public class ChatAddModelType {
}
