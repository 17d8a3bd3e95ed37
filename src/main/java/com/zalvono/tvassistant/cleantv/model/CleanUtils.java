/*
 * Formats byte counts for display and collects files with a given extension from a folder tree
 * into a shared static list, which the search only ever appends to.
 */
package com.zalvono.tvassistant.cleantv.model;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Clean helpers: readable sizes and the APK file search.
 */
public class CleanUtils {
	/** Files found by the last searchFile calls; callers clear it before a search. */
	public static List<FileInfo> gListApkFile = new ArrayList<FileInfo>();

	/** A readable size: B, KB, MB or GB, the last three with two decimals. */
	public static String getFormatSize(double size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Each unit starts at 1024 of the one below: 1536 gives 1.50KB and 1048576 gives 1.00MB.
		// Below 1024 the fraction is cut off, so 1023.9 gives 1023B.
		if (size < 1024) {
			return (long) size + "B";
		} else if (size < 1024.0 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024.0 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** Walks the folder tree and adds every file ending in ".ext" to gListApkFile. */
	public static void searchFile(File dir, String ext) {
		File[] files = dir.listFiles();
		// listFiles returns null for a non-folder or an unreadable folder, which ends that branch
		// without an error.
		if (files == null) {
			return;
		}
		// The extension and the names are both lower-cased, so searching "apk" also finds
		// "GAME.APK". The recursion goes as deep as the folder tree.
		String suffix = "." + ext.toLowerCase();
		for (File file : files) {
			if (file.isDirectory()) {
				searchFile(file, ext);
			} else if (file.getName().toLowerCase().endsWith(suffix)) {
				FileInfo fi = new FileInfo();
				fi.filename = file.getName();
				fi.path = file.getPath();
				fi.size = file.length();
				gListApkFile.add(fi);
			}
		}
	}
}
