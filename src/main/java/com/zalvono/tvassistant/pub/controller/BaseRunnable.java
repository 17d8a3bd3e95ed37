/*
 * Runnable template in which an optional Callable runs first and its non-null result replaces obj.
 * actionProcess then produces the value that is stored in callBack, which the controller
 * dispatches to the UI thread or to the fast pool.
 */
package com.zalvono.tvassistant.pub.controller;

import com.zalvono.tvassistant.pub.RunnalbeCallBack;

import java.util.concurrent.Callable;

/**
 * 外部封装Runnalbe
 * 
 */
public abstract class BaseRunnable implements Runnable {
	protected BaseController controller;
	protected int action;
	protected Object obj;
	@SuppressWarnings("rawtypes") // 逻辑接口
	protected Callable callable;
	protected RunnalbeCallBack callBack;
	protected Boolean runUIThread;

	/**
	 * 
	 * @param action
	 *            动作
	 * @param obj
	 *            对象
	 * @param callable
	 *            接口
	 * @param callBack
	 *            回调
	 * @param controller
	 *            控制器
	 * @param runUIThread
	 *            是否在UI线程执行
	 */
	public BaseRunnable(int action, Object obj, Callable<?> callable,
			RunnalbeCallBack callBack, BaseController controller,
			Boolean runUIThread) {
		this.action = action;
		this.obj = obj;
		this.callable = callable;
		this.callBack = callBack;
		this.controller = controller;
		this.runUIThread = runUIThread;
	}

	@Override
	public void run() {
		try {
			Object retObject = null;
			if (callable != null) {
				try {
					retObject = callable.call();
					if (retObject != null) {
						obj = retObject;
					}
				} catch (Exception e) {
					// A failing callable is only logged; actionProcess still runs with obj
					// unchanged.
					e.printStackTrace();
				}
			}
			retObject = actionProcess();
			if (callBack != null) {
				callBack.setV(retObject);
				// runUIThread is unboxed here, so it must be non-null whenever callBack is given;
				// false sends the callback to the fast pool.
				if (runUIThread) {
					controller.runOnUiThread(callBack);
				} else {
					controller.runOnThread(callBack);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行具体动作
	 * 
	 * @return 处理结果,交给回调
	 */
	protected abstract Object actionProcess();

}
