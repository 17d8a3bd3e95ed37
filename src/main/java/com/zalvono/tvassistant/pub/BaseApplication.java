/*
 * Holds app-wide services that controllers reach through AppInterface: a class-keyed controller
 * registry, a slow and a fast thread pool, one shared Timer and a runner for UI-thread work.
 * onCreate first calls the initController hook, where subclasses fill controllerMap, then builds
 * both pools and submits one slow-pool task that calls init on every registered controller. The
 * pool fields are null until onCreate has run, so tasks can only be added after that.
 */
package com.zalvono.tvassistant.pub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zalvono.tvassistant.pub.controller.AppInterface;
import com.zalvono.tvassistant.pub.controller.BaseController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 程序基类
 * 
 */
public class BaseApplication extends Application implements AppInterface {
	//控制器:控制层管理器
	protected Map<Class<?>, BaseController> controllerMap = new HashMap<Class<?>, BaseController>();
	//慢线程池:默认线程处理池
	private ThreadPoolExecutor slowThreadPool;
	//快线程池
	private ThreadPoolExecutor fastThreadPool;

	//UI处理器
	private Activity uiProcessor;
	//app入口Context
	private Context activityContext;
	
	//定时器声明
	private Timer timer = new Timer();
	
	/**
	 * 添加定时任务
	 * @param task 任务源
	 * @param delay 延迟时间（毫秒）
	 * @param period 延迟周期(毫秒)
	 */
	public void addTimerTask(TimerTask task , long delay , long period){
		// Null tasks are ignored; otherwise Timer's fixed-delay mode runs the task after delay ms,
		// then again about period ms after each actual start, so delay 0 and period 1000 fires
		// roughly once a second.
		if(task!= null){
			if(timer==null){
				timer = new Timer();
			}
			timer.schedule(task, delay, period);
		}
	}
	
	/**
	 * 添加定时任务
	 * @param task 任务源
	 * @param delay 延迟时间（毫秒）
	 */
	public void addTimerTask(TimerTask task , long delay){
		// One-shot variant: the task runs once after delay ms, and Timer rejects a task that was
		// already scheduled.
		if(task!= null){
			if(timer==null){
				timer = new Timer();
			}
			timer.schedule(task, delay);
		}
	}
	
	@Override
	public Context getContext() {
		return this.getApplicationContext();
	}
	public ThreadPoolExecutor getFastThreadPool() {
		return fastThreadPool;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		uiProcessor = new Activity();

		// Registration must happen here, before startController reads controllerMap.
		initController();
		startController();
	}

	/**
	 * 在UI线程执行
	 * @param runnable 执行源
	 */
	public void runOnUiThread(Runnable runnable) {
		if(runnable!=null){
			uiProcessor.runOnUiThread(runnable);
		}
	}

	/**
	 * 在默认线程池中执行
	 * 
	 * @param runnable
	 *            任务
	 */
	public void addTaskToSlowThreadPool(Runnable runnable) {
		if(runnable!=null){
			slowThreadPool.execute(runnable);
		}
	}

	public ThreadPoolExecutor getSlowThreadPool() {
		return slowThreadPool;
	}

	/**
	 * 在快线程池中执行
	 * 
	 * @param runnable
	 *            任务
	 */
	public void addTaskToFastThreadPool(Runnable runnable) {
		if(runnable!=null){
			fastThreadPool.execute(runnable);
		}
	}

	/**
	 * 自定义初始化控制器
	 */
	public void initController() {
	}

	/**
	 * 根据controller的class得到相应的controller
	 * 
	 * @param controllerClass
	 *            Controller的class
	 * @return Controller
	 */
	public BaseController getController(Class<?> controllerClass) {
		// Returns null for a class that was never registered.
		return controllerMap.get(controllerClass);
	}

	/**
	 * 启动所有线程池和初始化所有控制器
	 */
	private void startController() {
		// Each pool keeps 10 core threads; because the LinkedBlockingQueue is unbounded, extra
		// tasks wait in the queue instead of starting threads 11 to 20, and DiscardOldestPolicy
		// only acts once the pool is shut down.
		slowThreadPool = new ThreadPoolExecutor(10, 20, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		fastThreadPool = new ThreadPoolExecutor(10, 20, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		slowThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				for (Iterator<Class<?>> iterator = controllerMap.keySet()
						.iterator(); iterator.hasNext();) {
					// Controllers are initialized one after another on a single pool thread, in
					// HashMap order, which is unspecified.
					controllerMap.get(iterator.next()).init();
				}
			}
		});
	}

	@Override
	public Context getActivityContext() {
		return activityContext;
	}
	
	/**
	 * getActivityContext returns null until an activity calls this.
	 */
	public void setActivityContext(Activity context) {
		activityContext = context;
	}
}
