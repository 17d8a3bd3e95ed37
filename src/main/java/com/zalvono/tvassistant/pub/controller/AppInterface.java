package com.zalvono.tvassistant.pub.controller;

import android.content.Context;

import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 应用程序接口
 * 
 * 
 */
public interface AppInterface {
	/**
	 * 在慢线程池中添加任务
	 * 
	 * @param runnable
	 *            任务
	 */
	void addTaskToSlowThreadPool(Runnable runnable);

	/**
	 * 获取慢线程池
	 * 
	 * @return 慢线程池
	 */
	ThreadPoolExecutor getSlowThreadPool();

	/**
	 * 在快线程池屮添加任务
	 * 
	 * @param runnable
	 *            任务
	 */
	void addTaskToFastThreadPool(Runnable runnable);

	/**
	 * 获取快线程池
	 * 
	 * @return 快线程池
	 */
	ThreadPoolExecutor getFastThreadPool();

	/**
	 * 在ui线程屮添加任务
	 * 
	 * @param runnable
	 *            任务
	 */
	void runOnUiThread(Runnable runnable);

	/**
	 * 获取控制器
	 * 
	 * @param controllerClass
	 *            控制器class
	 * @return controller 所需控制器
	 */
	BaseController getController(Class<?> controllerClass);

	/**
	 * 获取context
	 * 
	 * @return context
	 */
	Context getContext();
	
	/**
	 * 获取入口activity的context
	 * 
	 * @return context
	 */
	Context getActivityContext();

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
	void addTimerTask(TimerTask task, long delay, long period);

	/**
	 * 添加定时任务
	 * 
	 * @param task
	 *            任务源
	 * @param delay
	 *            延迟时间（毫秒）
	 */
	void addTimerTask(TimerTask task, long delay);
}
