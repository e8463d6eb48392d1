/*
 * Path helpers: taking the name from a slash-separated path, preparing a RenvoFen folder under the
 * public DCIM directory, and building a cache subdirectory path.
 */
package com.renvofen.cam.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StorageUtils {
	/**
	 * Returns the text after the last slash. With isDir a trailing slash is stripped first, so
	 * "/a/b/" gives "b" rather than the "" returned without isDir, while "/" and names without a
	 * slash come back unchanged.
	 */
	public static String getFileName(String path, boolean isDir) {
		int index = path.lastIndexOf('/');
		if (index == -1 || TextUtils.equals(path, "/")) {
			return path;
		} else {
			if (index == 0 && path.length() > 1) {
				return path.substring(1);
			} else if (index == path.length() - 1 && isDir) {
				return getFileName(path.substring(0, path.length() - 1), isDir);
			} else {
				return path.substring(index + 1);
			}
		}
	}
	
	/**
	 * Returns false for a null DCIM directory or on any exception.
	 */
	public static boolean isRenvoFenDirReady(){
		try {
			File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			if(dcim != null) {
				// dcim is created if missing; the RenvoFen folder inside it must exist and be
				// readable and writable.
				if (!dcim.exists() && !dcim.mkdirs()) {
					return false;
				}
				if (dcim.exists()) {
					File renvoFenDir = new File(dcim, "RenvoFen");

					if (!renvoFenDir.exists() && !renvoFenDir.mkdirs()) {
						return false;
					}
					if (!renvoFenDir.canRead() || !renvoFenDir.canWrite()) {
						return false;
					}
				}
				return true;
			}
		}catch (Exception e){
		}
		return false;
	}

	/**
	 * Uses the external cache when storage is mounted or not removable, returning "" if that cache
	 * directory is null; otherwise it uses the internal cache. The directory itself is not
	 * created.
	 */
	public static String getCacheFilePath(Context context, String dirName) {
		String cachePath = "";

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			File externalCacheDir = context.getExternalCacheDir();
			if (externalCacheDir != null) {
				cachePath = externalCacheDir.getPath() + File.separatorChar
						+ dirName;
			}
		} else {
			cachePath = context.getCacheDir().getPath() + File.separatorChar
					+ dirName;
		}
		return cachePath;
	}

}
