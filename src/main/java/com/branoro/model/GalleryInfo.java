package com.branoro.model;

// CORE-SHELL
public class GalleryInfo {
}
