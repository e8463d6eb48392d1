/*
 * Turns a byte count into a short string by dividing by 1024 while the value exceeds 900, stepping
 * from B up to at most PB.
 */
package com.renvofen.cam.utils;

import java.util.Locale;

public class FileSizeFormatter {
	public static String formatFileSize(long fileSize) {
		final String B = "B";
		final String KB = "KB";
		final String MB = "MB";
		final String GB = "GB";
		final String TB = "TB";
		final String PB = "PB";

		float size;
		size = fileSize;
		String unit = B;
		if (size > 900) {
			unit = KB;
			size = size / 1024;
		}
		if (size > 900) {
			unit = MB;
			size = size / 1024;
		}
		if (size > 900) {
			unit = GB;
			size = size / 1024;
		}
		if (size > 900) {
			unit = TB;
			size = size / 1024;
		}
		if (size > 900) {
			unit = PB;
			size = size / 1024;
		}

		Locale locale = Locale.getDefault();

		// Values under 100 keep two decimals in the default locale and larger ones none: 1,000,000
		// bytes gives 976.56 KB, still above 900, so the result is "0.95MB".
		if (size < 1) {
			return String.format(locale,"%.2f", size) + unit;
		} else if (size < 10) {
			return String.format(locale,"%.2f", size) + unit;
		} else if(size < 100){
			return String.format(locale,"%.2f", size) + unit;
		} else {
			return String.format(locale,"%.0f", size) + unit;
		}
	}
}
