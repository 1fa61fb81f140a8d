package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the APK expansion downloader library's service base (not served); it downloads
 * nothing (see DownloaderClientMarshaller).
 */
public class DownloaderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
