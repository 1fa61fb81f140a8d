/*
 * Declares an activity whose onCreate only calls the superclass and sets no layout, plus a nested
 * AbstractInitDatabase subclass whose download, progress, storage and connection callbacks all
 * have empty bodies, so it reacts to none of them.
 */
package com.eltefen.codebhak.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.eltefen.codebhak.init.AbstractInitDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloaderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    static class DownloadDatabase extends AbstractInitDatabase {
        /**
         * Passes the activity and checkCounter straight to AbstractInitDatabase; the superclass
         * constructor can throw PackageManager.NameNotFoundException.
         */
        public DownloadDatabase(Activity mActivity, boolean checkCounter) throws PackageManager.NameNotFoundException {
            super(mActivity, checkCounter);
        }

        @Override
        public void onUpdateProgressBar(Long currentLoad, Long fileLength, Long speed, String fileName) {

        }

        @Override
        public void onForceStart(ArrayList<String> listIds){

        }

        @Override
        public void onConnectionError() {

        }

        @Override
        public void onReadyDownload(ArrayList<String> listIds) {

        }

        @Override
        public void onTaskDestroyWithoutChecking(int mode) {

        }

        @Override
        public void onApplicationVersionUpdated(List<File> deleteList) {

        }

        @Override
        public void onDownloadComplete() {

        }

        @Override
        public void onConnectionMobile() {

        }

        @Override
        public void onSetInstallStorage(String path, final Long freeSpace) {

        }
    }
}
