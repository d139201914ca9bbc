// Stand-in for the Play expansion downloader library: the shrunk name of IDownloaderService.
package com.google.android.vending.expansion.downloader;

public interface n extends IDownloaderService {
}
