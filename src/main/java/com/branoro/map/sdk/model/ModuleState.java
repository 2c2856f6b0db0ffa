package com.branoro.map.sdk.model;

/**
 * 功能描述：Module 状态<br>
 * 0,  // 默认 数据还未初始化，  不可下载安装
 * 1,  // 未安装 数据已经准备完毕，可以下载安装
 * 2,  // 正在安装
 * 3,  // 已经安装，
 * 4,  // 正在删除（正在一键清理）
 * 5,  // 正在升级
 * 6   // 等待下载并安装，这个状态下有下载文件
 */
public class ModuleState {
    /**
     * These values are stored in the module table's "state" column, so renumbering would misread
     * existing rows.
     */
    public static final int DEFAULT = 0; // 默认 数据还未初始化，  不可下载安装
    public static final int UNINSTALL = 1; // 未安装 数据已经准备完毕，可以下载安装
    public static final int INSTALLING = 2; // 正在安装
    public static final int INSTALLED = 3; // 已经安装
    public static final int DELETING = 4; // 正在删除 (正在一键清理)
    public static final int UPGRADING = 5; // 正在升级
    /**
     * WAITING is the only state documented as having a downloaded file present.
     */
    public static final int WAITING = 6; // 等待下载并安装，这个状态下有下载文件
}
