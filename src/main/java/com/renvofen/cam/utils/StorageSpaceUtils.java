/*
 * Free bytes for the app at dir: available blocks times block size, multiplied as long.
 */
package com.renvofen.cam.utils;

import android.os.StatFs;

public class StorageSpaceUtils {

	public static long getAvailableBytes(String dir) {
		StatFs statFs = new StatFs(dir);
		statFs.restat(dir);
		long blocks = statFs.getAvailableBlocks();
		return blocks * statFs.getBlockSize();
	}

}
