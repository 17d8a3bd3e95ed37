/*
 * Keeps the storage module's shared state in static fields: type codes for scanned files, the
 * external-storage count and current selection, handlers that other components post to, the lists
 * a scan fills, and flags that drive the drive detector. All of it lasts for the whole process and
 * can be reached from any thread.
 */
package com.zalvono.tvassistant.storage.controller;

import android.os.Handler;

import com.zalvono.tvassistant.storage.model.ExternalStorageInfo;
import com.zalvono.tvassistant.storage.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体文件管理参数
 */

public class ManageParam {

	/**
	 * These are the codes the scanner's switch matches against a file's type. Folders are given 6,
	 * which is outside this set.
	 */
	public final static int TYPE_Audio = 1;
	public final static int TYPE_Video = 2;
	public final static int TYPE_Image = 3;
	public final static int TYPE_Apk = 4;
	public final static int TYPE_Other = 5;

	public static int nExternalStoragePoint = 0; // 外置存储当前选中项
	/**
	 * The detector compares this value with the current external-storage count once per pass and
	 * sends a message when they differ.
	 */
	public static int nExternalStoragesize = 0; // 外置存储数量

	public static Handler Externalhandler = null; // 外置存储信息切换
	public static Handler FileManagehandler = null; // 文档管理
	public static Handler FileClasshandler = null; // 媒体分类

	public static ArrayList<ExternalStorageInfo> externalStorageInfos = new ArrayList<ExternalStorageInfo>();
	public static ArrayList<ExternalStorageInfo> OldStorageInfos = new ArrayList<ExternalStorageInfo>();
	/**
	 * The scanner appends to these lists and never clears them, so they must be emptied before a
	 * rescan.
	 */
	public static List<FileInfo> allFileInfos = new ArrayList<FileInfo>(); // 所有文件

	public static List<FileInfo> baseFileInfos = new ArrayList<FileInfo>(); // 当前目录文件和文件夹
	public static List<FileInfo> allfolderFileInfos = new ArrayList<FileInfo>(); // 文件夹
	public static List<FileInfo> audioFileInfos = new ArrayList<FileInfo>(); // 音乐文件s
	public static List<FileInfo> videoFileInfos = new ArrayList<FileInfo>(); // 视频文件s
	public static List<FileInfo> imageFileInfos = new ArrayList<FileInfo>(); // 图像文件s
	public static List<FileInfo> apkFileInfos = new ArrayList<FileInfo>(); // 应用文件s
	public static List<FileInfo> otherFileInfos = new ArrayList<FileInfo>(); // 其它文件s
	public static List<FileInfo> TempFileInfos = new ArrayList<FileInfo>(); // 临时

	// 文件类别查看场景通信
	public static Handler TvUninstallActivityHandler = null;
	public static boolean isSelAll = false; // 是否全选
	/**
	 * This must be true before the detector starts. Setting it to false ends the detector's loop
	 * the next time the loop checks it.
	 */
	public static boolean isRunDetectionU = false; // 是否启动扫描
	public static boolean isNeedUpdate = false; // 是否有u盘插入拔出
}
