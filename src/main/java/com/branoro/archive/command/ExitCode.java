/*
 * Holds integer status codes returned by script commands, plus codes for a missing file and for an
 * unsupported operation.
 */
package com.branoro.archive.command;

public class ExitCode {

    // 脚本命令执行返回状态码
    public static final int EXIT_OK = 0;
    public static final int EXIT_WARNING = 1;
    public static final int EXIT_FATAL = 2;
    public static final int EXIT_CMD_ERROR = 7;
    public static final int EXIT_MEMORY_ERROR = 8;

    // 文件不存在
    public static final int FILE_NOT_EXIT = -1;

    // 不支持
    public static final int EXIT_NOT_SUPPORT = 255;
}
