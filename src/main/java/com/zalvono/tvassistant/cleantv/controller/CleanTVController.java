/*
 * Runs the TV-cleaning jobs on a background thread pool. Each public method wraps the caller's
 * Context and Handler in a CleanParam and queues a BarbageRunnable tagged with one action code.
 * The runnable's actionProcess switches on that code and calls the matching garbage, cache or
 * memory routine, passing it the Handler. Only the two garbage searches return a value as the task
 * result; the cache and memory actions return null.
 */
package com.zalvono.tvassistant.cleantv.controller;

import android.content.Context;
import android.os.Handler;

import com.zalvono.tvassistant.cleantv.model.CacheManager;
import com.zalvono.tvassistant.cleantv.model.FileInfo;
import com.zalvono.tvassistant.cleantv.model.GarbageManager;
import com.zalvono.tvassistant.cleantv.model.MemoryManager;
import com.zalvono.tvassistant.pub.RunnalbeCallBack;
import com.zalvono.tvassistant.pub.controller.AppInterface;
import com.zalvono.tvassistant.pub.controller.BaseController;
import com.zalvono.tvassistant.pub.controller.BaseRunnable;

import java.util.List;
import java.util.concurrent.Callable;

public class CleanTVController extends BaseController {
	/**
	 * These codes are routed by BarbageRunnable.actionProcess. A code with no matching case there
	 * does nothing and yields null.
	 */
	private final static int ACTION_GET_GARBAGE_APK = 1;
	private final static int ACTION_GET_GARBAGE_UNINSTALL = 2;
	private final static int ACTION_GET_CACHE_AND_FREE = 3;
	private final static int ACTION_SYS_MEMORY_FREE = 4;

	public CleanTVController(AppInterface appInterface) {
		super(appInterface);
	}

	@Override
	public void init() {

	}

	public void getBarbageAPKList(Context context, Handler handler,
			RunnalbeCallBack<List<FileInfo>> uiRunnalbeCallBack) {
		CleanParam cp = new CleanParam(context, handler);
		addTaskToFastThreadPool(new BarbageRunnable(ACTION_GET_GARBAGE_APK, cp, null, uiRunnalbeCallBack,
				this, false));
	}

	public void getBarbageUninstallList(Context context, Handler handler,
			RunnalbeCallBack<List<FileInfo>> uiRunnalbeCallBack) {

		CleanParam cp = new CleanParam(context, handler);
		addTaskToFastThreadPool(new BarbageRunnable(ACTION_GET_GARBAGE_UNINSTALL, cp, null,
				uiRunnalbeCallBack, this, false));
	}

	public void queryToatalCacheAndFree(Context context, Handler handler,
			RunnalbeCallBack<List<FileInfo>> uiRunnalbeCallBack) {
		CleanParam cp = new CleanParam(context, handler);
		addTaskToFastThreadPool(new BarbageRunnable(ACTION_GET_CACHE_AND_FREE, cp, null,
				uiRunnalbeCallBack, this, false));
	}

	public void freeSystemMemory(Context context, Handler handler,
			RunnalbeCallBack<List<FileInfo>> uiRunnalbeCallBack) {
		CleanParam cp = new CleanParam(context, handler);
		// Unlike the other three requests, this one passes true as the final constructor flag.
		addTaskToFastThreadPool(new BarbageRunnable(ACTION_SYS_MEMORY_FREE, cp, null,
				uiRunnalbeCallBack, this, true));
	}
	
	private class BarbageRunnable extends BaseRunnable {

		public BarbageRunnable(int action, Object obj, Callable<?> callable,
				RunnalbeCallBack<List<FileInfo>> uiRunnalbeCallBack, BaseController controller,
				Boolean bRunuiThread) {
			super(action, obj, callable, uiRunnalbeCallBack, controller, bRunuiThread);
		}

		@Override
		protected Object actionProcess() {
			Object object = null;
			// obj is a CleanParam here because every public method builds one before queuing, and
			// this runnable class is private.
			CleanParam cp = (CleanParam) obj;
			switch (action) {
			case ACTION_GET_GARBAGE_APK:
				object = GarbageManager.getInstance().searchGarbageAPK(cp.context, cp.handler);
				break;
			case ACTION_GET_GARBAGE_UNINSTALL:
				object = GarbageManager.getInstance().searchGarbageUninstall(cp.context, cp.handler);
				break;
			case ACTION_GET_CACHE_AND_FREE:
				// CacheManager reports through handler messages instead: one refresh message per
				// package and a finish message once every package is counted. It then asks
				// freeStorageAndNotify to free Long.MAX_VALUE bytes, so object stays null.
				CacheManager.getInstance().queryToatalCache(cp.context, cp.handler);
				break;
			case ACTION_SYS_MEMORY_FREE:
				MemoryManager.freeAppMemory(cp.context, cp.handler);
				break;
			default:
				break;
			}
			return object;
		}
	}

	/**
	 * Bundles the two arguments so they fit BaseRunnable's single Object slot.
	 */
	public class CleanParam {
		Context context;
		Handler handler;

		public CleanParam(Context ct, Handler hdr) {
			context = ct;
			handler = hdr;
		}
	}

}
