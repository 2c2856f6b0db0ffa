package com.branoro.widget.watermark;

// CORE-SHELL
public class WaterMarkDrawable {
}
