/*
 * Sorts a path into audio, video, image, APK or other by the text after its last dot, matched
 * against fixed lowercase lists.
 */
package com.zalvono.tvassistant.storage.model;

import com.zalvono.tvassistant.storage.controller.ManageParam;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File categories by extension.
 */
public class MediaFile {
	private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "wma", "aac", "ogg",
			"flac", "m4a", "amr", "mid", "midi", "ape");
	private static final List<String> VIDEO = Arrays.asList("mp4", "avi", "mkv", "rmvb", "rm",
			"wmv", "flv", "3gp", "mov", "mpg", "mpeg", "ts", "m4v", "webm", "vob");
	private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp",
			"webp");

	/** The ManageParam.TYPE_* code of a path, by its extension in any case. */
	public static int isFileType(String path) {
		// The last dot is used, so "movie.part.mkv" counts as video. A path with no dot gets an
		// empty extension and TYPE_Other.
		int dot = path.lastIndexOf('.');
		// Locale.US keeps lower-casing the same in every device language; under Turkish rules
		// "AVI" would otherwise not become "avi".
		String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
		if (AUDIO.contains(ext)) {
			return ManageParam.TYPE_Audio;
		} else if (VIDEO.contains(ext)) {
			return ManageParam.TYPE_Video;
		} else if (IMAGE.contains(ext)) {
			return ManageParam.TYPE_Image;
		} else if ("apk".equals(ext)) {
			return ManageParam.TYPE_Apk;
		}
		return ManageParam.TYPE_Other;
	}
}
