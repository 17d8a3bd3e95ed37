package com.zalvono.tvassistant.cleantv.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalvono.tvassistant.cleantv.ui.CleanTVActivity;
import com.zalvono.tvassistant.utils.MLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton with no locking; its list and counters are shared by every caller.
 */
public class CacheManager {
	private int mTotalAppNumber = 0;
	private int mCurrAppIndex = -1;
	private List<FileInfo> mListApp = new ArrayList<FileInfo>();
	private long mSystemTotalCache;

	private static CacheManager mInstance = null;

	public static CacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new CacheManager();
		}

		return mInstance;
	}

	public List<FileInfo> getCacheList() {
		return mListApp;
	}

	public long getFreeTotalCache() {
		return mSystemTotalCache;
	}

	public void queryToatalCache(Context context, Handler handler) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> apps = pm
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_ACTIVITIES);

		// Resets the total and the list on each query, so results from the previous run are
		// dropped.
		mSystemTotalCache = 0;
		mListApp.clear();
		// 通过循环将程序安装列表中包名信息提出，方法类间隔，要慢慢来
		mTotalAppNumber = apps.size();
		// Counts finished callbacks. When the count reaches mTotalAppNumber, MSG_TYPE_CACHE_GET_FINISH
		// is sent once. With an empty app list no callback runs, so it is not sent.
		mCurrAppIndex = 0;
		for (ApplicationInfo info : apps) {
			String pkgName = info.packageName;
			try {
				queryPkgCacheSize(pm, pkgName, handler);
				// Sends the size requests 10 ms apart.
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Waits 200 ms after the last request, then frees storage. Callbacks still pending can
			// arrive after this point.
			Thread.sleep(200);
		} catch (Exception e) {
			e.printStackTrace();
		}

		clearCache(context, handler);
	}

	public void queryPkgCacheSize(PackageManager pm, String pkgName, final Handler handler) {

		if (TextUtils.isEmpty(pkgName)) {
			return;
		}

		try {
			Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class,
					IPackageStatsObserver.class);

			// The observer runs asynchronously. It adds to mListApp, sends MSG_TYPE_CACHE_REFRESH
			// with a FreeStorageInfo for each package, and adds to the running total.
			getPackageSizeInfo.invoke(pm, pkgName, new IPackageStatsObserver.Stub() {
				@SuppressLint("NewApi")
				@Override
				public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {

					// 如果获取的cache size为8192或者12288，全部设置为0
					if (pStats.cacheSize == 8192 || pStats.cacheSize == 0x3000) {
						pStats.cacheSize = 0;
					}

					if (pStats.externalCacheSize == 8192 || pStats.externalCacheSize == 0x3000) {
						pStats.externalCacheSize = 0;
					}

					// Only packages with a nonzero cache are listed, but every package still gets
					// a MSG_TYPE_CACHE_REFRESH message, possibly with size zero.
					if (!(pStats.cacheSize == 0 && pStats.externalCacheSize == 0)) {
						FileInfo fi = new FileInfo();
						fi.filename = pStats.packageName;
						fi.size = pStats.cacheSize + pStats.externalCacheSize;
						MLog.d("==============packageName:", "" + pStats.packageName);
						MLog.d("==============cachesize:", "" + pStats.cacheSize);
						MLog.d("==============externalCacheSize:", "" + pStats.externalCacheSize);
						// Answers arrive on several binder threads at once: the shared list, total
						// and counter change under one lock.
						synchronized (CacheManager.this) {
							mListApp.add(fi);
						}
					}
					FreeStorageInfo fsi = new FreeStorageInfo(pStats.packageName, pStats.cacheSize
							+ pStats.externalCacheSize);
					Message msg = new Message();
					msg.what = CleanTVActivity.MSG_TYPE_CACHE_REFRESH;
					msg.obj = fsi;
					handler.sendMessage(msg);

					synchronized (CacheManager.this) {
						mSystemTotalCache = mSystemTotalCache + pStats.cacheSize
								+ pStats.externalCacheSize;

						mCurrAppIndex++;

						if (mCurrAppIndex == mTotalAppNumber) {
							handler.sendEmptyMessage(CleanTVActivity.MSG_TYPE_CACHE_GET_FINISH);
						}
					}
				}
			});
		}catch(Exception ex) {
			ex.printStackTrace();
			// A failed request still counts, so the finish message is sent even when some fail.
			synchronized (this) {
				mCurrAppIndex++;

				if (mCurrAppIndex == mTotalAppNumber) {
					handler.sendEmptyMessage(CleanTVActivity.MSG_TYPE_CACHE_GET_FINISH);
				}
			}
		}
	}

	public void clearCache(Context context, Handler handler) {
		try {
			PackageManager pm = context.getPackageManager();
			Method freeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify",
					long.class, IPackageDataObserver.class);
			// Long.MAX_VALUE asks for as much space as possible; the observer ignores the result.
			freeStorageAndNotify.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
				@Override
				public void onRemoveCompleted(final String packageName, final boolean succeeded)
						throws RemoteException {
				}
			});
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
