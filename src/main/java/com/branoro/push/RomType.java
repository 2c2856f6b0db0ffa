/*
 * ROM types a PushBuilder can report; the name of the chosen value becomes the bind request's
 * model.
 */
package com.branoro.push;

public enum RomType {
    MIUI, // 小米
    EMUI, // 华为
    FLYME, // 魅族
    OPPO,
    SMARTISAN,
    VIVO,
    QIKU,
    SAMSUNG,
    ZTE,
    HTC,
    OTHER,
    ALIYUN
}
