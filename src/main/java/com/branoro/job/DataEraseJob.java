package com.branoro.job;

// CORE-SHELL
public class DataEraseJob {
}
