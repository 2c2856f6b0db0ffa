/*
 * Lists eight categories a picked file can be grouped under.
 */
package com.branoro.filepicker.type;

public enum CategoryType {

    DOCUMENT, PICTURE, VIDEO, AUDIO, THEME, ZIP, APK, OTHERS
}
