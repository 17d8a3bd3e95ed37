package com.zalvono.tvassistant.cleantv.model;

/**
 * Payload of the cache and garbage-search refresh messages: a package or file name and its size.
 */
public class FreeStorageInfo {
	public String FileName;
	public long FreeSize;

	public FreeStorageInfo(String file, long size) {
		FileName = file;
		FreeSize = size;
	}
}
