/*
 * Scans directories into FileInfo records and sorts them into ManageParam's shared lists, and also
 * provides sorting, APK checks, volume size queries and MIME lookup. searchFile walks a tree
 * recursively. It adds every folder to allfolderFileInfos, and every file to allFileInfos plus one
 * category list chosen by MediaFile.isFileType. An APK joins its list only if PackageManager can
 * parse it. sortFileInform orders those lists by name with entries grouped by isfolder.
 */
package com.zalvono.tvassistant.storage.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import com.zalvono.tvassistant.storage.controller.ManageParam;
import com.zalvono.tvassistant.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/*
 * 
 * 扫描文件并在缓存区划分
 * 
 */

public class FileManageUtil {

	public final static int TYPE_PKG_INSTALL_NO = 0;
	public final static int TYPE_PKG_INSTALL_YES = 1;
	public final static int TYPE_PKG_INSTALL_UPDATE = 2;

	/*
	 * 扫描文件
	 */
	public static ArrayList<FileInfo> searchFile(Context context, File filepath) {
		// Returns the entries of one directory, with each folder holding its own subtree in
		// fileInfos, and also appends every entry found at any depth to the shared lists. A null
		// or empty listing gives an empty result.
		ArrayList<FileInfo> searchFileInfos = new ArrayList<FileInfo>();

		int i = 0;
		File[] files = filepath.listFiles();
		if (files != null && files.length > 0)// 判断文件夹是否为空
		{
			// Names that start with a dot are skipped, so hidden folders are never entered.
			for (File file : files)// 遍历目录下面的所有文件
			{
				// 判断是否是隐藏文件
				if (StringUtils.isEmpty(file.getName())
						|| !file.getName().startsWith(".")) {
					// 当是文件夹的处理
					if (file.isDirectory()) {
						FileInfo foundFile = new FileInfo();
						foundFile.number = i;
						foundFile.filename = file.getName();
						foundFile.path = file.getPath();
						foundFile.isfolder = "0";
						// Folders get type 6 and isfolder "0", and the sort steps group entries by
						// isfolder.
						foundFile.type = 6;
						// An unreadable folder is still listed, but with no children.
						if (file.canRead()) // 检测文件夹是否可读取
						{
							foundFile.fileInfos
									.addAll(searchFile(context, file));
						}

						ManageParam.allfolderFileInfos.add(foundFile);
						searchFileInfos.add(foundFile); // 文件和文件夹
					} else // 当是文件的时候的处理
					{

						FileInfo foundFile = new FileInfo();
						foundFile.number = i;
						foundFile.filename = file.getName();
						foundFile.path = file.getPath();
						foundFile.size = file.length();

						// 根据文件类型添加对应的列表
						int nType = MediaFile.isFileType(file.getPath());
						foundFile.type = nType;
						ManageParam.allFileInfos.add(foundFile); // 加入新集合

						searchFileInfos.add(foundFile);

						switch (nType) {
						case ManageParam.TYPE_Audio: // 音乐
							ManageParam.audioFileInfos.add(foundFile);
							break;
						case ManageParam.TYPE_Video: // 视频
							ManageParam.videoFileInfos.add(foundFile);
							break;
						case ManageParam.TYPE_Image:
							ManageParam.imageFileInfos.add(foundFile);
							break;
						case ManageParam.TYPE_Apk:// APK,这里把不完整的apk过虑掉
						{
							// This parse also fills in foundFile.title. An APK that fails the
							// parse stays in allFileInfos and the returned list, but is left out
							// of apkFileInfos.
							if (ifApkOk(context, foundFile)) {
								ManageParam.apkFileInfos.add(foundFile);
							}
						}
							break;
						case ManageParam.TYPE_Other: // 其它
							ManageParam.otherFileInfos.add(foundFile);
							break;

						}
					}
				}
			}
		}
		return searchFileInfos;
	}

	/*
	 * 文件名升序
	 */
	public static void sortFileInform() {
		// Each list is sorted by lower-cased file name, so "a.mp3" comes before "B.mp3", whereas
		// plain String order would put "B.mp3" first.
		Collections.sort(ManageParam.audioFileInfos,
				new Comparator<FileInfo>() {
					public int compare(FileInfo o1, FileInfo o2) {
						return o1.filename.toLowerCase().compareTo(
								o2.filename.toLowerCase());
					}
				});
		Collections.sort(ManageParam.videoFileInfos,
				new Comparator<FileInfo>() {
					public int compare(FileInfo o1, FileInfo o2) {
						return o1.filename.toLowerCase().compareTo(
								o2.filename.toLowerCase());
					}
				});

		Collections.sort(ManageParam.imageFileInfos,
				new Comparator<FileInfo>() {
					public int compare(FileInfo o1, FileInfo o2) {
						return o1.filename.toLowerCase().compareTo(
								o2.filename.toLowerCase());
					}
				});

		Collections.sort(ManageParam.apkFileInfos, new Comparator<FileInfo>() {
			public int compare(FileInfo o1, FileInfo o2) {
				return o1.filename.toLowerCase().compareTo(
						o2.filename.toLowerCase());
			}
		});

		Collections.sort(ManageParam.otherFileInfos,
				new Comparator<FileInfo>() {
					public int compare(FileInfo o1, FileInfo o2) {
						return o1.filename.toLowerCase().compareTo(
								o2.filename.toLowerCase());
					}
				});

		/*******************************************/
		Collections.sort(ManageParam.allfolderFileInfos,
				new Comparator<FileInfo>() {
					public int compare(FileInfo o1, FileInfo o2) {
						return o1.filename.toLowerCase().compareTo(
								o2.filename.toLowerCase());
					}
				});

		// Collections.sort is stable, so sorting by isfolder after sorting by name groups the
		// entries by isfolder and keeps name order within each group.
		Collections.sort(ManageParam.allfolderFileInfos,
				new Comparator<FileInfo>() {
					public int compare(FileInfo o1, FileInfo o2) {
						return o1.isfolder.compareTo(o2.isfolder);
					}
				});
		/********************************************/
		Collections.sort(ManageParam.baseFileInfos, new Comparator<FileInfo>() {
			public int compare(FileInfo o1, FileInfo o2) {
				return o1.filename.toLowerCase().compareTo(
						o2.filename.toLowerCase());
			}
		});

		Collections.sort(ManageParam.baseFileInfos, new Comparator<FileInfo>() {
			public int compare(FileInfo o1, FileInfo o2) {
				return o1.isfolder.compareTo(o2.isfolder);
			}
		});

	}

	/*
	 * 对当前目录文件和文件夹排序: 先按名字升序, 再按isfolder排序
	 */
	public static void sortFileList(List<FileInfo> list) {
		// This uses the same two-pass scheme for any list. With names c, A and b, where b is a
		// folder, the first pass gives A, b, c. The second pass then separates b from A and c by
		// isfolder, and A stays ahead of c.
		Collections.sort(list, new Comparator<FileInfo>() {
			public int compare(FileInfo o1, FileInfo o2) {
				return o1.filename.toLowerCase().compareTo(
						o2.filename.toLowerCase());
			}
		});

		Collections.sort(list, new Comparator<FileInfo>() {
			public int compare(FileInfo o1, FileInfo o2) {
				return o1.isfolder.compareTo(o2.isfolder);

			}
		});
	}

	/*
	 * 判断apk文件是否完整
	 */
	public static Boolean ifApkOk(Context context, FileInfo apkfile) {
		// Any archive that PackageManager can read counts as complete. A null result or any
		// exception gives false, and on success the app label is written into apkfile.title.
		boolean result = false;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(apkfile.path,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				apkfile.title = (String) pm.getApplicationLabel(info.applicationInfo); // apk的名称
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/***
	 * sd卡总大小
	 * 
	 * @param path
	 * @return
	 */
	public static long getSDTotalSize(String path) {

		File file = new File(path); // 获取文件对象
		StatFs stat = new StatFs(file.getPath()); // 获取该对象的状态
		// Block size times block count gives the volume size in bytes; for example, 4096 ×
		// 1,000,000 = 4,096,000,000. Using long locals keeps the product from overflowing int.
		long blockSize = stat.getBlockSize(); // 获取文件块大小
		long totalBlocks = stat.getBlockCount(); // 获得文件块数
		return blockSize * totalBlocks;
	}

	/***
	 * sd卡剩余大小
	 * 
	 * @param path
	 * @return
	 */
	public static long getSDAvailableSize(String path) {
		File file = new File(path);
		StatFs stat = new StatFs(file.getPath());
		long blockSize = stat.getBlockSize();
		// Only the blocks available to applications are counted, multiplied by the block size.
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}

	/**
	 * 【获取文件类型】
	 * 
	 * @param filename
	 * @return String
	 */
	public static String getMimeType(String filename) {
		String type = null;
		filename = filename.trim();

		// A name with no dot gets null. " Clip.MP4 " is trimmed and lower-cased to the extension
		// "mp4" before the lookup, and a trailing dot leaves an empty extension, so the result is
		// null.
		if (filename.lastIndexOf(".") == -1) {
			return null;
		}
		String extension = filename.substring(filename.lastIndexOf(".") + 1)
				.toLowerCase(Locale.US);

		if (!StringUtils.isEmpty(extension)) { // 【文件扩展】
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	/**
	 * 检查要安装的应用
	 * 
	 * @param pm
	 * @param apkpath
	 * @return
	 */
	public static int checkPkgInstallType(PackageManager pm, String apkpath) {
		// Any exception raised while parsing the archive or reading the installed list ends in
		// TYPE_PKG_INSTALL_NO.
		try {
			// 需要安装 安装信息
			PackageInfo info = pm.getPackageArchiveInfo(apkpath,
					PackageManager.GET_ACTIVITIES); // 获得安装包
			String installedPkgName; // 安装包名
			int installedPkgVersionCode;// 安装包VersionCode

			// 已安装的应用
			List<PackageInfo> pakageinfos = pm
					.getInstalledPackages(0); // 获得已经安装包信息
			// When the installed package has the archive's name, an equal versionCode gives
			// TYPE_PKG_INSTALL_YES and a higher archive versionCode gives TYPE_PKG_INSTALL_UPDATE.
			// With archive version 5, an installed version of 3 gives UPDATE, while 7 falls
			// through to NO.
			for (PackageInfo pi : pakageinfos) {

				installedPkgName = pi.packageName;
				installedPkgVersionCode = pi.versionCode;
				// 包名相同
				if (info.packageName.equals(installedPkgName)) {
					if (info.versionCode == installedPkgVersionCode) // 版本相同
					{
						return TYPE_PKG_INSTALL_YES;
					} else // 版本不同
					{
						if (info.versionCode > installedPkgVersionCode) {
							return TYPE_PKG_INSTALL_UPDATE;
						}
					}
				}
			} // for

			return TYPE_PKG_INSTALL_NO;

		} catch (Exception e) {
		}

		return TYPE_PKG_INSTALL_NO;
	}

	/**
	 * apk图标
	 * 
	 * @param context
	 * @param archiveFilePath
	 * @return
	 */
	public Drawable loadUninstallApkIcon(Context context,
			String archiveFilePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_ACTIVITIES);// 获得安装包
		if (info == null) {
			return null; // 无法解析的安装包
		}
		ApplicationInfo appInfo = info.applicationInfo;
		// Pointing both source paths at the archive lets loadIcon read the icon from the
		// uninstalled APK. An archive that cannot be parsed returns null before this point.
		appInfo.sourceDir = archiveFilePath; // apk文件的完整路径
		appInfo.publicSourceDir = archiveFilePath; // apk文件的完整路径

		return appInfo.loadIcon(pm);
	}
}
