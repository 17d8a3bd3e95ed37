/*
 * Keeps downloaded bitmaps in a memory cache keyed by URL and puts them into views. On a cache
 * miss the getters queue a download on the app's slow thread pool. The worker thread then posts a
 * RefreshMsg to mHandler, which runs on the thread that built this object and sets the bitmap as
 * an image or a background according to the message code. The cache is capped at half the VM heap,
 * counted in kilobytes.
 */
package com.zalvono.tvassistant.image.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvono.tvassistant.pub.controller.AppInterface;
import com.zalvono.tvassistant.utils.StringUtils;

@SuppressLint("NewApi")
public class ImageCache {
	
	/**
	 * Maps URL to bitmap. Because sizeOf reports kilobytes, the capacity given in the constructor
	 * is a kilobyte budget, not an entry count.
	 */
	private LruCache<String,Bitmap> mBitmapCache;
	
	private AppInterface appInterface;
	
	/**
	 * Message codes for mHandler; each one decides how the view in the RefreshMsg is cast and
	 * filled.
	 */
	private final static int GET_IMAGEVIEW_IMAGE_SUCCESS = 1001;
	
	private final static int GET_IMAGEBTN_IMAGE_SUCCESS = 1002;
	
	private final static int GET_LAYOUT_IMAGE_SUCCESS = 1003;
	
	/**
	 * Pairs the target view with its loaded bitmap so that a single Message.obj carries both from
	 * the worker thread to the handler.
	 */
	private class RefreshMsg{
		public View mView;
		public Bitmap mBitmap;
		public RefreshMsg(View view,Bitmap bitmap){
			this.mView = view;
			this.mBitmap = bitmap;
		}
	}
	
	   /**
	    * Built without a Looper argument, so it dispatches on the looper of the thread that
	    * constructs ImageCache, and constructing it on a thread with no Looper throws. View
	    * updates therefore happen there, not on the download thread.
	    */
	   private Handler mHandler =new Handler(){
	        @SuppressLint("NewApi")
			public void handleMessage(Message msg){
	        	RefreshMsg refreshMsg = (RefreshMsg)msg.obj;

	            switch(msg.what){
	            	case GET_IMAGEVIEW_IMAGE_SUCCESS:
	            	{
	                	((ImageView)refreshMsg.mView).setImageBitmap(refreshMsg.mBitmap);
	                    break;
	            	}
	            	case GET_IMAGEBTN_IMAGE_SUCCESS:
	            	{
	                	((ImageButton)refreshMsg.mView).setImageBitmap(refreshMsg.mBitmap);
	                    break;
	            	}
	            	case GET_LAYOUT_IMAGE_SUCCESS:
	            	{
	                	// Layout images become a background drawable, so any View can take them;
	                	// setBackground is an API 16 call.
	                	refreshMsg.mView.setBackground(new BitmapDrawable(refreshMsg.mView.getResources(), refreshMsg.mBitmap));
	                    break;
	            	}
	            	default:
	                    break;
	            }
	        }
	    };
	
	@SuppressLint("NewApi")
	public ImageCache(final AppInterface appInterface){
		this.appInterface = appInterface;
		
	    // maxMemory is in bytes, and dividing by 1024 gives kilobytes to match sizeOf. Example: a
	    // 64 MB heap gives 65536 KB and a cache of 32768 KB.
	    final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
	 
		// Use half of the available memory for this memory cache.
		final int cacheSize = maxMemory / 2;
		mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			  // Example: a 1280x720 RGB_565 bitmap has 2560 row bytes, and 2560*720/1024 = 1800
			  // KB. Bitmaps under 1 KB count as 0.
			  @Override
			  protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
				    // number of items.
				    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			  }
			  
			  @Override
			  protected void entryRemoved(boolean evicted, String key,
			        Bitmap oldValue, Bitmap newValue) {
			    // A bitmap pushed out by eviction is left to the collector, not recycled: a view may
			    // still show it.
			    if (evicted && oldValue != null) {
			    	if (oldValue.isRecycled() == false)
			    	{
				      mBitmapCache.remove(key);
				      Runtime.getRuntime().gc();
			    	}
			    }
			  }
			  
		};
	}
	
	  /**
	   * Stores only when the key is absent, so the first bitmap cached for a URL is kept. The
	   * lookup also marks an existing entry as recently used.
	   */
	  public void addBitmapToCache(final String bitmapKey,final Bitmap bitmap) {
		    if (getBitmapFromCache(bitmapKey) == null) {
		    	mBitmapCache.put(bitmapKey, bitmap);
		    }
	  }
	  
	  public Bitmap getBitmapFromCache(String key) {
	    return mBitmapCache.get(key);
	  }

	  public void freeBitmapFromCache(String key){
		  
	  }
	  
	  /**
	   * On a hit the bitmap is set on the view at once and returned. On a miss it returns null
	   * right away, and the download is later cached and set through the handler. A null URL does
	   * nothing and returns null.
	   */
	  public Bitmap getBitmap(final String surl,final ImageView view) {
		  Bitmap bitmap = null;
		  if(surl==null){
			  return null;
		  }else{
			  bitmap = mBitmapCache.get(surl);
				if(bitmap==null){					
					appInterface.addTaskToSlowThreadPool(new Runnable() {
				          public void run() {
				            Bitmap bg = ImageLoader.loadImageFromNet_N(surl);
				            if (bg != null) {
				            	addBitmapToCache(surl, bg);
				              mHandler.obtainMessage(GET_IMAGEVIEW_IMAGE_SUCCESS,new RefreshMsg(view,bg)).sendToTarget();
				            }
				          }
				        });
				}else{
					view.setImageBitmap(bitmap);
				}
		  }
		  return bitmap;
	  }
	  
	  /**
	   * Never reads or writes the cache and downloads on every call. A URL that
	   * StringUtils.isEmpty rejects is ignored.
	   */
	  public void getBitmapNoCache(final String surl,final ImageView view){
		  if(!StringUtils.isEmpty(surl)){
			  appInterface.addTaskToSlowThreadPool(new Runnable() {
		          public void run() {
		        	  Bitmap bg = ImageLoader.loadImageFromNet_N(surl);
		        	  if(bg != null){
		        		  mHandler.obtainMessage(GET_IMAGEVIEW_IMAGE_SUCCESS,new RefreshMsg(view,bg)).sendToTarget();
		        	  }
		        	  
		          }
			  });
		  }
	  }
	  
	  /**
	   * Sets the result as the layout's background. Only a null URL is filtered here; an empty one
	   * reaches the loader, which returns null for it, so nothing is posted.
	   */
	  public void getLayoutBitmapNoCache(final String surl,final RelativeLayout view){
		  if(surl!=null){
			  appInterface.addTaskToSlowThreadPool(new Runnable() {
		          public void run() {
		        	  Bitmap bg = ImageLoader.loadImageFromNet_N(surl);
		        	  if(bg != null){
		        		  mHandler.obtainMessage(GET_LAYOUT_IMAGE_SUCCESS,new RefreshMsg(view,bg)).sendToTarget();
		        	  }
		          }
			  });
		  }
	  }
	  
	  /**
	   * On a hit the bitmap is only returned, not set on the button. A downloaded bitmap is posted
	   * to the button but not stored in the cache.
	   */
	  public Bitmap getBtnBitmap(final String surl,final ImageButton view){
		  Bitmap bitmap = null;
		  if(surl==null){
			  return null;
		  }else{
			  bitmap = mBitmapCache.get(surl);
				if(bitmap==null){					
					appInterface.addTaskToSlowThreadPool(new Runnable() {
				          public void run() {
				            Bitmap bg = ImageLoader.loadImageFromNet_N(surl);
				            if (bg != null) {
				              mHandler.obtainMessage(GET_IMAGEBTN_IMAGE_SUCCESS,new RefreshMsg(view,bg)).sendToTarget();
				            }
				          }
				        });
				}
		  }
		  return bitmap;
	  }
}
