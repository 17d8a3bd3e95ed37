/*
 * Deletes a file tree depth first: deleteDir empties a folder through deleteChildDir, which calls
 * deleteDir on each child, and then removes the folder itself.
 */
package com.zalvono.tvassistant.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {
	/** Deletes a file, or a folder with everything in it. */
	public static boolean deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return false;
		}
		deleteChildDir(dir);
		return dir.delete();
	}

	/** Deletes everything inside a folder and keeps the folder. */
	public static void deleteChildDir(File dir) {
		// listFiles gives null for a plain file or a folder that cannot be listed, which ends the
		// recursion there.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteDir(child);
		}
	}
}
