package com.eltefen.codebhak.init;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The service that AlarmExpansionDownloadService asks the downloader library to start.
 */
public class ExpansionDownloadService extends DownloaderService {
}
