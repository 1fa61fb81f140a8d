/*
 * Restarts the Google Play expansion-file download when its broadcast arrives.
 * DownloaderClientMarshaller.startDownloadServiceIfRequired starts ExpansionDownloadService when
 * the download is still needed, and a failed package lookup is only printed.
 */
package com.eltefen.codebhak.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class AlarmExpansionDownloadService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
