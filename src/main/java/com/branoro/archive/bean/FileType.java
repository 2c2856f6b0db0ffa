/*
 * Names the kinds of entries shown: empty or full folders and file formats.
 */
package com.branoro.archive.bean;

public enum FileType {
    folderEmpty, folderFull, filearchive, fileunknown, filerar, filezip, filetxt, file7z, filepdf, fileppt, fileimg, fileexcel, fileword
}
