package com.zalvono.tvassistant.pub.controller;

import android.content.Context;

import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 继承并用为业务层基类
 */
public abstract class BaseController {
	/**
	 * Every method delegates here, so app must be non-null. The application calls init() on a
	 * slow-pool thread, not the UI thread.
	 */
	protected AppInterface appInterface;

	/**
	 * 业务层基类创建
	 * 
	 * @param app
	 *            应用程序接口
	 */
	public BaseController(AppInterface app) {
		appInterface = app;
	}

	/**
	 * 在慢线程池中添加任务
	 * 
	 * @param runnable
	 *            任务
	 */
	public void addTaskToSlowThreadPool(Runnable runnable) {
		if (runnable != null) {
			appInterface.addTaskToSlowThreadPool(runnable);
		}
	}

	/**
	 * 获取慢线程池
	 * 
	 * @return 慢线程池
	 */
	public ThreadPoolExecutor getSlowThreadPool() {
		return appInterface.getSlowThreadPool();
	}

	/**
	 * 在快线程池屮添加任务
	 * 
	 * @param runnable
	 *            任务
	 */
	public void addTaskToFastThreadPool(Runnable runnable) {
		if (runnable != null) {
			appInterface.addTaskToFastThreadPool(runnable);
		}
	}

	/**
	 * 获取快线程池
	 * 
	 * @return 快线程池
	 */
	public ThreadPoolExecutor getFastThreadPool() {
		return appInterface.getFastThreadPool();
	}

	/**
	 * 在ui线程屮添加任务
	 * 
	 * @param runnable
	 *            任务
	 */
	public void runOnUiThread(Runnable runnable) {
		if (runnable != null) {
			appInterface.runOnUiThread(runnable);
		}
	}

	/**
	 * 在快线程池中执行任务
	 * 
	 * @param runnable
	 *            任务
	 */
	public void runOnThread(Runnable runnable) {
		// Same as addTaskToFastThreadPool. BaseRunnable uses it for callbacks that are not meant
		// for the UI thread.
		if (runnable != null) {
			appInterface.addTaskToFastThreadPool(runnable);
		}
	}

	/**
	 * 获取context
	 * 
	 * @return context
	 */
	public Context getContext() {
		return appInterface.getContext();
	}

	/**
	 * 获取控制器
	 * 
	 * @param controllerClass
	 *            控制器class
	 * @return controller 所需控制器
	 */
	public BaseController getController(Class<?> controllerClass) {
		return appInterface.getController(controllerClass);
	}

	/**
	 * 初始化控制器
	 */
	public abstract void init();

	/**
	 * 添加定时任务
	 * 
	 * @param task
	 *            任务源
	 * @param delay
	 *            延迟时间（毫秒）
	 * @param period
	 *            延迟周期(毫秒)
	 */
	public void addTimerTask(TimerTask task, long delay, long period) {
		// No null check here. A null task is dropped by the application's addTimerTask.
		appInterface.addTimerTask(task, delay, period);
	}

	/**
	 * 添加定时任务
	 * 
	 * @param task
	 *            任务源
	 * @param delay
	 *            延迟时间（毫秒）
	 */
	public void addTimerTask(TimerTask task, long delay) {
		appInterface.addTimerTask(task, delay);
	}
	
	/**
	 * 获取入口activity的context
	 * 
	 * @return context
	 */
	public Context getActivityContext() {
		// May be null if the entry activity never registered itself.
		return appInterface.getActivityContext();
	}
}
