/*
 * Describes one scanned file or folder as public fields, with its child entries held in fileInfos
 * so that a tree can be built.
 */
package com.zalvono.tvassistant.storage.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a storage scan: a file or a folder (isfolder "0", files "1", so folders sort
 * first) with its children.
 */
public class FileInfo {
	public int number;
	public String filename;
	public String path;
	public long size;
	public int type;
	/** An APK's label. */
	public String title;
	public String isfolder = "1";
	public List<FileInfo> fileInfos = new ArrayList<FileInfo>();
}
