package com.branoro.service;

// CORE-SHELL
public class ConnectService {
}
