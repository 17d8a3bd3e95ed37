/*
 * A plain record of a name, a path and a size in bytes, filled in by the storage and cache scans;
 * path may stay null.
 */
package com.zalvono.tvassistant.cleantv.model;

public class FileInfo {
	public String filename;
	public String path;
	public long size;
}
