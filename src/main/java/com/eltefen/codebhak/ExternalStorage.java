package com.eltefen.codebhak;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

/**
 * Utility class for dealing with external storage (e.g. SD card). This class provides methods to check whether external storage is
 * available. As well as get information about SD card and expansion files.
 */
public class ExternalStorage {


	/**
	 * Internal path name for external Sd card.
	 */
	public static final String EXTERNAL_SD_CARD = "externalSdCard";
	/**
	 * Internal path name for internal Sd card.
	 */
	public static final String SD_CARD = "sdCard";

	/**
	 * Checks whether external storage exists and is available for reading.
	 *
	 * @return {@code true} if external storage is mounted (read-write or read-only) {@code false} otherwise.
	 */
	public static boolean isAvailable() {
		String state = Environment.getExternalStorageState();
		// A read-only mount still counts, since only reading is checked.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * Check whether external storage is available for writing.
	 *
	 * @return true if storage write is possible. false otherwise.
	 */
	public static boolean isWritable() {
		// Only MEDIA_MOUNTED allows writing; a read-only mount returns false.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns SD card file system path
	 *
	 * @return SD card path
	 */
	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * Helper method to calculate the number of megabytes available on the device's specified storage directory.
	 *
	 * @param storageDirectory path to the directory determining the volume to count available megabytes on.
	 * @return the number of megabytes that can be written by the application without failing due to out of space exception
	 */
	@SuppressWarnings("deprecation") public static float megabytesAvailable(final File storageDirectory) {
		StatFs stats = new StatFs(storageDirectory.getPath());
		// Both factors are cast to long before multiplying so large volumes do not overflow int.
		// Dividing by 1048576 (1024 × 1024) gives megabytes, e.g. 4096-byte blocks × 262144 free
		// blocks = 1073741824 bytes = 1024.0.
		return ((long) stats.getBlockSize() * (long) stats.getAvailableBlocks()) / 1048576.0f;
	}

	/**
	 * Helper method to calculate the total capacity in megabytes of device's specified storage directory.
	 *
	 * @param storageDirectory storageDirectory path to the directory determining the volume to retrieve total capacity.
	 * @return the total capacity of specified storage directory.
	 */
	@SuppressWarnings("deprecation") public static float megabytesTotal(final File storageDirectory) {
		StatFs stats = new StatFs(storageDirectory.getPath());
		// Same long arithmetic as megabytesAvailable, using the total block count instead of the
		// free one.
		return ((long) stats.getBlockCount() * (long) stats.getBlockSize()) / 1048576.0f;
	}


	/**
	 * Checks whether expansion files downloaded and are available for use. Also checks the file size of expansion
	 * files.
	 *
	 * @param files expansion files.
	 * @param context application context.
	 * @return true - if files exits and not changed.
	 */
	public static boolean expansionFilesDelivered(final Context context, XAPKFile[] files) {
		// An empty array returns true; the first missing file or size mismatch returns false.
		for (XAPKFile xf : files) {
			String fileName = Helpers.getExpansionAPKFileName(context, xf.mIsMain, xf.mFileVersion);
			// false leaves a file with the wrong size on disk.
			if (!Helpers.doesFileExist(context, fileName, xf.mFileSize, false)) {
				return false;
			}
		}
		return true;
	}


}
