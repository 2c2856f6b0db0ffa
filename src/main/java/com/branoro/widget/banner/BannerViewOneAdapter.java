package com.branoro.widget.banner;

// CORE-SHELL
public class BannerViewOneAdapter {
}
