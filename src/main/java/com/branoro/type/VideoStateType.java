/*
 * Five states a video file can be in, with no data.
 */
package com.branoro.type;

public enum VideoStateType {
    EXIST,DOWNLOAD,NO_EXIST,OUT_OF_DATE,FILE_NO_PERMISSION
}
