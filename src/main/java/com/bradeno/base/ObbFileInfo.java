/*
 * Expected version and size of one expansion file. The version starts at 4 until
 * DownloaderActivity.onCreate overwrites it from resources.
 */
package com.bradeno.base;

final class ObbFileInfo {
    public boolean isMain;
    public int fileVersion;
    public long fileSize;

    ObbFileInfo(boolean isMain, long fileSize) {
        this.isMain = isMain;
        this.fileVersion = 4;
        this.fileSize = fileSize;
    }
}
