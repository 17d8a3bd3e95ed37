/*
 * Runs network checks on the fast thread pool and passes their results to callbacks. Each public
 * method builds a NetWorkRunnable holding an action code, an argument object and the callback.
 * actionProcess, an override of BaseRunnable, maps the code to a NetworkUtils call and returns its
 * result boxed as an Object.
 */
package com.zalvono.tvassistant.network.controller;

import android.content.Context;
import android.os.Handler;

import com.zalvono.tvassistant.network.model.NetworkUtils;
import com.zalvono.tvassistant.pub.RunnalbeCallBack;
import com.zalvono.tvassistant.pub.controller.AppInterface;
import com.zalvono.tvassistant.pub.controller.BaseController;
import com.zalvono.tvassistant.pub.controller.BaseRunnable;

import java.util.concurrent.Callable;

public class NetWorkController extends BaseController{
	
	/**
	 * Action codes matched in actionProcess; each code also fixes what type obj must have.
	 */
	private final static int ACTION_NET_CHECK_ROUTER = 1;
	
	private final static int ACTION_NET_CHECK_INTERNER = 2;
	
	private final static int ACTION_NET_SPEED_TEST = 3;
	
	
	public NetWorkController(AppInterface appInterface) {
		super(appInterface);
	}

	@Override
	public void init() {
		
	}
	
	/**
	 * The check run is NetworkUtils.isNetworkAvailable, which is true if any network reports
	 * CONNECTED. The context is passed along as obj.
	 */
	public void isConnectToRouter(final Context context,final RunnalbeCallBack<Boolean> uiRunnalbeCallBack){
		NetWorkRunnable runnable = new NetWorkRunnable(ACTION_NET_CHECK_ROUTER, context, null, uiRunnalbeCallBack,this, true);
		addTaskToFastThreadPool(runnable);
	}
	
	/**
	 * The context is not passed on: obj is null because the no-argument checkInternetConnection
	 * needs nothing.
	 */
	public void isConnectToInternet(final Context context,final RunnalbeCallBack<Boolean> uiRunnalbeCallBack){
		NetWorkRunnable runnable = new NetWorkRunnable(ACTION_NET_CHECK_INTERNER, null, null, uiRunnalbeCallBack,this, true);
		addTaskToFastThreadPool(runnable);
	}
	
	/**
	 * The handler travels as obj and receives progress messages during the test. The result is the
	 * average speed as a Float.
	 */
	public void beginTestSpeed(final Handler handler,final RunnalbeCallBack<Float> uiRunnalbeCallBack){
		NetWorkRunnable runnable = new NetWorkRunnable(ACTION_NET_SPEED_TEST, handler, null, uiRunnalbeCallBack,this, true);
		addTaskToFastThreadPool(runnable);
	}
	
	private class NetWorkRunnable extends BaseRunnable{

		public NetWorkRunnable(int action, Object obj,
				Callable<?> netWorkRunnable,
				RunnalbeCallBack<?> uiRunnalbeCallBack,
				BaseController netWorkController, Boolean bRunuiThread) {
			super(action, obj, netWorkRunnable, uiRunnalbeCallBack,
					netWorkController, bRunuiThread);
		}

		@Override
		protected Object actionProcess() {
			Object nRet = null;
			switch(action){
			case ACTION_NET_CHECK_ROUTER:
				Context context = (Context)obj;
				nRet = NetworkUtils.isNetworkAvailable(context);
				break;
			case ACTION_NET_CHECK_INTERNER:
				nRet = NetworkUtils.checkInternetConnection();
				break;
			case ACTION_NET_SPEED_TEST:
				Handler handler = (Handler)obj;
				nRet = NetworkUtils.beginSpeedTest(handler);
				break;
			default:
				break;
			}
			return nRet;
		}
		
	}
}
