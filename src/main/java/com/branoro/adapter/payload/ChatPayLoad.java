/*
 * Enumerates five payload kinds: read status, send status, and image, video and file processing.
 */
package com.branoro.adapter.payload;

public enum  ChatPayLoad {

    READ_STATUS,
    SEND_STATUS,
    IMAGE_PROCESS,
    VIDEO_PROCESS,
    FILE_PROCESS,
}
