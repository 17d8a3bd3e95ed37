/*
 * Polls once a second for drive changes while ManageParam.isRunDetectionU is true. Each pass
 * compares File.listRoots() with a saved snapshot and sets ManageParam.isNeedUpdate on any
 * difference. It then compares the external-storage count with ManageParam.nExternalStoragesize
 * and posts 1 or 2 to ManageParam.Externalhandler when that handler is set.
 */
package com.zalvono.tvassistant.storage.model;

import android.content.Context;

import com.zalvono.tvassistant.storage.controller.ManageParam;
import com.zalvono.tvassistant.storage.ui.TvStorageManageActivity;

import java.io.File;

/*
 * U盘检测
 */
public class DetectionUThread implements Runnable {
	private static final String TAG = "DetectionUThread";

	/**
	 * This is the snapshot from the previous pass. The constructor takes it, and it is refreshed
	 * after every comparison.
	 */
	private File[] roots; // U盘

	public DetectionUThread() {
		roots = File.listRoots();
	}

	@Override
	public void run() {
		System.out.println("检测系统开启...");
		while (ManageParam.isRunDetectionU) {
			// 获取当前文件列表
			boolean sign = false;
			File[] tempFile = File.listRoots();

			// A higher root count means the code looks for added roots. An equal or lower count
			// checks for removed roots, so a swap that keeps the same count is reported as a
			// removal.
			if (tempFile.length > roots.length) {
				for (int i = tempFile.length - 1; i >= 0; i--) {

					for (int j = roots.length - 1; j >= 0; j--) {
						if (tempFile[i].equals(roots[j])) {
							sign = true;
						}
					}

					if (!sign) {
						System.out.println("插入盘符:" + tempFile[i].toString());
						ManageParam.isNeedUpdate = true; // 有U盘插入拔出
					} else {
						sign = false;
					}
				}
				roots = File.listRoots();
			} else {
				for (int i = roots.length - 1; i >= 0; i--) {

					for (int j = tempFile.length - 1; j >= 0; j--) {
						if (tempFile[j].equals(roots[i])) {
							sign = true;
						}
					}

					if (!sign) {
						System.out.println("退出盘符:" + roots[i].toString());
						ManageParam.isNeedUpdate = true; // 有U盘插入拔出
					} else {
						sign = false;
					}
				}
				roots = File.listRoots();
			}

			// Message 1 means more external storage than recorded and 2 means less. isNeedUpdate
			// is set in both cases, even when there is no handler.
			if (TvStorageManageActivity.getExternalStorageLen() > ManageParam.nExternalStoragesize)// 插入SD卡
			{
				ManageParam.isNeedUpdate = true; // 有SD卡插入
				System.out.println("插入SD卡");
				if (ManageParam.Externalhandler != null) {
					ManageParam.Externalhandler.sendEmptyMessage(1); // 插入SD卡
				}

			} else if (TvStorageManageActivity.getExternalStorageLen() < ManageParam.nExternalStoragesize) // 拨出SD卡
			{
				ManageParam.isNeedUpdate = true; // 有SD卡拔出
				System.out.println("拨出SD卡");
				if (ManageParam.Externalhandler != null) {
					ManageParam.Externalhandler.sendEmptyMessage(2); // 拔出SD卡

				}
			}

			// An interrupt only cuts the sleep short, and the loop continues while the flag stays
			// true.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void start(Context context) {
		new Thread(new DetectionUThread()).start();
	}
}
