/*
 * File picking setup: the allowed types, and whether the camera and the album are offered.
 */
package com.framework.template.model.init;

import java.util.ArrayList;

/** 文件选择
 * (类型随意)
 */

public class InitDataM implements InitData {
    public ArrayList<String> types;
    public boolean needCamera;
    public boolean needAlbum;
}
