package com.zalvono.tvassistant.cleantv.model;

/**
 * Payload of handler message 1002: a package name and its cache size.
 */
public class FreeStorageInfo {
	public String FileName;
	public long FreeSize;

	public FreeStorageInfo(String file, long size) {
		FileName = file;
		FreeSize = size;
	}
}
