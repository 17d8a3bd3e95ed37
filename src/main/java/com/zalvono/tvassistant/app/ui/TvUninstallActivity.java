/*
 * Lists the installed apps a user can remove (non-system apps and updated system apps, minus this
 * app itself) in a horizontal grid, shows how full the data partition is, and lets the user
 * uninstall one app per click or pick several in batch mode. App sizes are fetched on background
 * threads through a reflective getPackageSizeInfo call and kept in KB in each entry's packSize,
 * which the grid and the size sort read later. The activity publishes its handler in
 * ManageParam.TvUninstallActivityHandler and passes it to a package-removal receiver. Handler
 * messages 1, 2, 1001 and 10001 drive the select-all reset, the next step of a sequential batch
 * uninstall, removal of an uninstalled app from the list, and the storage refresh. The static
 * counters nDelChoose and nDelSpace track how many entries are selected and their summed size in
 * KB.
 */
package com.zalvono.tvassistant.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.app.model.PkgStatusReceiver;
import com.zalvono.tvassistant.app.model.UnInstallAppParam;
import com.zalvono.tvassistant.component.gridview.horizontal.HorizontalGridView;
import com.zalvono.tvassistant.component.gridview.horizontal.PagerAdapterExt;
import com.zalvono.tvassistant.component.gridview.horizontal.ViewPagerExt;
import com.zalvono.tvassistant.component.waterwaveprogress.WaterWaveProgress;
import com.zalvono.tvassistant.storage.controller.ManageParam;
import com.zalvono.tvassistant.utils.StringUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TvUninstallActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "TvUninstallActivity";

	/**
	 * True while in batch-select mode, where a grid click toggles an entry's selection instead of
	 * opening the uninstall dialog; it is static, so onCreate resets it.
	 */
	public static boolean isBatchdel = false;
	
	Context ctx;
	HorizontalGridView mToolsBox;
	TextView tx_uninstall;
	TextView tx_Total_StorageUsed;
	TextView tx_Total_RemainingSpace;
	Button tx_uninstall_fortime;
	Button tx_uninstall_forsize;
	Button tx_uninstall_batch;
	Button tx_uninstall_start;
	Button tx_uninstall_selectall;
	
	LayoutInflater layoutInflater;
	/**
	 * The order of this list defines grid positions, and size-fetch threads pick their entry by
	 * index into it.
	 */
	List<UnInstallAppParam> appList = new ArrayList<UnInstallAppParam>();
	int SortType=1; // 1 is  sort by install time, 2 is sort by size  
	
	private writeLog wLog = new writeLog();
	/**
	 * Set by the polling thread in sequential batch mode; its loop keeps waiting while this is
	 * false.
	 */
	Boolean isActivityResultFlag = false;
	/**
	 * Static selection counters shared by the click, select-all, removal and batch paths;
	 * nDelSpace is a sum of packSize values in KB, so entries whose size has not arrived yet add
	 * 0.
	 */
	public static long nDelChoose =0;
	public static long nDelSpace =0;
	/**
	 * Filled from Build.PRODUCT and compared in BatchUninstall to pick sequential or all-at-once
	 * uninstalling.
	 */
	String strBRAND="";
	
	private static final int MSG_TYPE_REFRESH_SPACE_CORNER=10001;
	private PkgStatusReceiver mPkgStatusReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tv_uninstall_layout);
		
		ctx = this;
		wLog.Init(ctx,false);
		
		// Other code reaches this screen through this static; onDestroy clears it only if it still
		// points at this handler.
		ManageParam.TvUninstallActivityHandler = handler;

		//init vars
		nDelChoose = 0;
		nDelSpace = 0;
		isBatchdel = false; 
		ManageParam.isSelAll=false;
		


		// Needs ctx from above and must fill appList before sortList, the size threads and setData
		// read it.
		loadApps();
		strBRAND = Build.PRODUCT;
		tx_uninstall = (TextView)findViewById(R.id.tx_uninstall);
		String title = this.getResources().getString(R.string.title_uninstall);
		tx_uninstall.setText(title);
		
		tx_Total_StorageUsed=(TextView)findViewById(R.id.tx_Total_StorageUsed);
	    // Both sizes are in KB, while Formatter.formatFileSize expects bytes, hence the multiply
	    // by 1024.
	    long nRomAvailableSize = getRomAvailableSize();
		long nRomTotal= getRomTotalSize();
		long nUsed = nRomTotal - nRomAvailableSize;
		tx_Total_StorageUsed.setText(""+Formatter.formatFileSize(this, nUsed*1024));
		
		tx_Total_RemainingSpace=(TextView)findViewById(R.id.tx_Total_RemainingSpace);
		tx_Total_RemainingSpace.setText(""+Formatter.formatFileSize(this, nRomAvailableSize*1024));
		
		WaterWaveProgress rpbGarbage = (WaterWaveProgress)findViewById(R.id.rpb_garbage);
		rpbGarbage.setProgress(rpbGarbage.getMaxProgress());
		// Integer percent rounded up whenever anything is used: with 8,000,000 KB total and
		// 3,000,000 used, 300,000,000 / 8,000,000 = 37, plus 1 gives 38; a full disk would give
		// 101, which the cap below turns into 100.
		int nprogress = (int) ((100 * nUsed) / nRomTotal);
		if (nUsed > 0)
			nprogress = nprogress + 1;
		
		if(nprogress>100)
		{
			nprogress=100;
		}
		
		rpbGarbage.setProgress(nprogress);

		tx_uninstall_fortime=(Button)findViewById(R.id.tx_uninstall_fortime);
		tx_uninstall_fortime.setText(this.getResources().getString(R.string.uninstall_main_size));
		
		// At this point every packSize is still 0, and SortType is 1, so this orders by last
		// update time, newest first.
		sortList();
		
		// One thread per app fills in packSize without touching any view; grid items drawn later
		// show the stored size once it is nonzero.
		for(int i=0;i<appList.size();i++) {
			final int npos = i;
			new Thread(){
				public void run() {
					try {
						getPkgSize(ctx,npos,false,null);					
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		tx_uninstall_forsize=(Button)findViewById(R.id.tx_uninstall_forsize);
		tx_uninstall_batch=(Button)findViewById(R.id.tx_uninstall_batch);
		tx_uninstall_start=(Button)findViewById(R.id.tx_uninstall_start);
		tx_uninstall_selectall=(Button)findViewById(R.id.tx_uninstall_selectall);
		tx_uninstall_start.setOnClickListener(this);
		tx_uninstall_selectall.setOnClickListener(this);
		tx_uninstall_fortime.setOnClickListener(this);
		tx_uninstall_forsize.setOnClickListener(this);
		tx_uninstall_batch.setOnClickListener(this);
		
		tx_uninstall_fortime.setFocusable(true);
		tx_uninstall_forsize.setFocusable(true);
		tx_uninstall_batch.setFocusable(true);
		tx_uninstall_start.setFocusable(true);
		tx_uninstall_selectall.setFocusable(true);
		
		mToolsBox=(HorizontalGridView)findViewById(R.id.gv_tools_box);
		layoutInflater=LayoutInflater.from(this);
		mToolsBox.requestFocus();
		mToolsBox.setIgnoreHorizontalFocusables(true);
		mToolsBox.setData(appList);
		mToolsBox.setOnItemClickListener(new ViewPagerExt.OnItemClickListener() {
			@Override
			public void onItemClick(ViewPager parent, View view, int position, long id) {
				// Outside batch mode a click opens the system uninstall dialog right away.
				if(isBatchdel == false) //is not in delete status. 
				{
				   uninstall(appList.get(position).appinfo.packageName);
				}else{ //is in delete status. 
					// Toggles the entry and keeps both counters in step, adding or removing the
					// entry's current packSize.
					appList.get(position).isDelSel = appList.get(position).isDelSel ? false:true;
					CheckBox cb_del = (CheckBox)view.findViewById(R.id.cb_del);
					cb_del.setChecked(appList.get(position).isDelSel);
					if(appList.get(position).isDelSel){
						nDelChoose++;
						nDelSpace += appList.get(position).packSize;
					}else{
						nDelChoose--;
						nDelSpace -= appList.get(position).packSize;						
					}
					if(nDelChoose>0){
						tx_uninstall_start.setVisibility(View.VISIBLE);
						ManageParam.isSelAll=false;
						
						// When every entry is picked, e.g. the third pick in a three-app list, the
						// button switches to unselect-all and isSelAll becomes true.
						if(nDelChoose==appList.size()){
							tx_uninstall_selectall.setText(getResources().getString(R.string.uninstall_main_unselectall));
							ManageParam.isSelAll=true;
						}else{
							tx_uninstall_selectall.setText(getResources().getString(R.string.uninstall_main_selectall));
						}
					}else{
						tx_uninstall_start.setVisibility(View.GONE);
					}
					mToolsBox.refreshAnimateView();
				}
			}
		});
		
		mToolsBox.setGetSubDetailView(new PagerAdapterExt.GetSubDetailView() {
			@Override
			public View makeView(final int position, View convertView,
										ViewGroup parent) {
				// A fresh item view is inflated on every call; convertView is not reused.
				View view = layoutInflater.inflate(R.layout.tv_uninstall_item,
						null);
                TextView tx_item_appname=(TextView)view.findViewById(R.id.tx_item_appname);
                final  TextView tx_item_appsize=(TextView)view.findViewById(R.id.tx_item_appsize);
                PackageManager packageManager = ctx.getPackageManager();
                tx_item_appname.setText(packageManager.getApplicationLabel(appList.get(position).appinfo.applicationInfo).toString());

                CheckBox cb_del = (CheckBox)view.findViewById(R.id.cb_del);
                cb_del.setFocusable(false);
				// Checkboxes show only in batch mode and mirror each entry's isDelSel, so setData
				// or notifyDataSetChanged redraws the selection state.
				if(isBatchdel){
					cb_del.setVisibility(View.VISIBLE);
					cb_del.setChecked(appList.get(position).isDelSel);
				}else{
					cb_del.setVisibility(View.INVISIBLE);
				}
                
				// A packSize of 0 is taken as not yet known; a thread fetches it and writes the
				// text into this item's size view.
				if(appList.get(position).packSize==0)
				{
					new Thread(){
						public void run() {
							try {
								getPkgSize(ctx,position,true,tx_item_appsize);
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
				else
				{
					// packSize is in KB; the formatter needs bytes.
					long nsize = appList.get(position).packSize*1024;
					tx_item_appsize.setText(Formatter.formatFileSize(ctx, nsize));
				}
			
				ImageView imageView_show = (ImageView) view.findViewById(R.id.imageView_show);
				imageView_show.setImageDrawable(packageManager.getApplicationIcon(appList.get(position).appinfo.applicationInfo));

				return view;
			}
		});
		
		//if can't load any apps , will show no app hint.
		if(appList.size()<=0){
			mToolsBox.setVisibility(View.INVISIBLE);
			TextView tv_noapp = (TextView)findViewById(R.id.tv_no_app_hint);
			tv_noapp.setVisibility(View.VISIBLE);
			LinearLayout ll_btn = (LinearLayout)findViewById(R.id.ll_btn);
			ll_btn.setVisibility(View.INVISIBLE);
		}
		registerPkgRemoveReceiver();
	}

	/**
	 * Built while the activity is constructed on the main thread, so every message handled here
	 * runs on the main thread and may touch views.
	 */
	public Handler handler = new Handler() {  
		  
		public void handleMessage(Message msg) {  
			 switch (msg.what)
			 {
	
				 case MSG_TYPE_REFRESH_SPACE_CORNER:
					 refresh_top_right_corner();					 
					 break;
				 case 1:
					 android.util.Log.v(TAG,"handleMessage 1");
					 showSelAllNoRefresh();
					 break;
				 case 2:
					 android.util.Log.v(TAG,"handleMessage 2");
					 BatchUninstall(); 
					 break;
				 // Expects msg.obj to hold the removed package name as a String.
				 case 1001:
					 pkgRemove((String) msg.obj);
					 break;
				 default:
					 break;
			 }	

			super.handleMessage(msg);
		}  
	};
	
	/**
	 * 注册卸载广播接收器
	 */
	private void registerPkgRemoveReceiver(){
		// The "package" data scheme is required because ACTION_PACKAGE_REMOVED broadcasts carry a
		// package: URI; a filter without it would not match them.
		mPkgStatusReceiver = new PkgStatusReceiver();
		mPkgStatusReceiver.setHandler(handler);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(mPkgStatusReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration made at the end of onCreate.
		if( mPkgStatusReceiver != null ){
			unregisterReceiver(mPkgStatusReceiver);
		}
		if (ManageParam.TvUninstallActivityHandler == handler) {
			ManageParam.TvUninstallActivityHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * 从列表中移除已卸载的APP
	 * @param pkgname
	 */
	private void pkgRemove(String pkgname){
		// Removes only the first entry with the name and takes it out of the selection counters if
		// it was picked.
		for(int i=0;i<appList.size();i++) {
			if(appList.get(i).appinfo.packageName.equals(pkgname))
			{				
				if(appList.get(i).isDelSel)
				{
					nDelChoose--;
					nDelSpace -= appList.get(i).packSize;
				}
				appList.remove(i);
				mToolsBox.getAdapter().notifyDataSetChanged();
				break;
			}
		}
		// When no selected entry is left, message 1 runs showSelAllNoRefresh with isSelAll false,
		// which resets the select-all label and hides the start button.
		boolean bIsdelsel=false;
		for(int j=0;j<appList.size();j++) {
			if(appList.get(j).isDelSel==true)
			{bIsdelsel=true;break;}
		}
		if(bIsdelsel==false)
		{
			ManageParam.isSelAll=false;
			nDelChoose = 0;
			handler.sendEmptyMessage(1);
		}		
		if(appList.size()<=0){
			mToolsBox.setVisibility(View.INVISIBLE);
			TextView tv_noapp = (TextView)findViewById(R.id.tv_no_app_hint);
			tv_noapp.setVisibility(View.VISIBLE);
			LinearLayout ll_btn = (LinearLayout)findViewById(R.id.ll_btn);
			ll_btn.setVisibility(View.INVISIBLE);
		}
		// Storage figures are re-read two seconds later through message 10001.
		handler.sendEmptyMessageDelayed(MSG_TYPE_REFRESH_SPACE_CORNER, 2000);	
	}

	/**
	 * Repeats the storage math from onCreate: KB values turned into bytes for display and a
	 * percent rounded up and capped at 100.
	 */
	public void refresh_top_right_corner()
	{
		long nRomAvailableSize = getRomAvailableSize();
		long nRomTotal= getRomTotalSize();
		long nUsed = nRomTotal - nRomAvailableSize;
		
		tx_Total_StorageUsed.setText(""+Formatter.formatFileSize(this, nUsed*1024));				
		tx_Total_RemainingSpace.setText(""+Formatter.formatFileSize(this, nRomAvailableSize*1024));
		
		WaterWaveProgress rpbGarbage = (WaterWaveProgress)findViewById(R.id.rpb_garbage);
		rpbGarbage.setProgress(rpbGarbage.getMaxProgress());

		int nprogress = (int) ((100*nUsed)/nRomTotal);
		if ( nUsed>0)  nprogress=nprogress +1;
		
		if(nprogress>100)
		{
			nprogress=100;
		}
		rpbGarbage.setProgress(nprogress);
	}
	
	public void uninstall(String packageName){
		// An ACTION_DELETE intent with a package: URI opens the system uninstall confirmation for
		// that package.
		Uri packageURI = Uri.parse("package:"+packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
	}
	
	public void BatchUninstall()
	{
		//first,should check which app is selected
		int i = appList.size()-1;
	
		//on these devices apps must be uninstalled one by one, waiting for each to finish.
		if(!StringUtils.isEmpty(strBRAND) && ((strBRAND.equals("msm8960"))||(strBRAND.equals("full_mstarnapoli"))||(strBRAND.equals("full_mstaramber3"))))
		{
			// Each call finds the first still-selected entry, clears its flag, starts its dialog
			// and returns; the polling thread then sends message 2, which calls this method again,
			// so the chain ends once no selected entry is left.
			for(i=0;i<appList.size();i++)
			{
				if(appList.get(i).isDelSel==true)
				{
					// Cleared before the thread starts so its loop waits for this dialog rather
					// than ending on an old result.
					isActivityResultFlag = false;
					appList.get(i).isDelSel=false;

					mToolsBox.getAdapter().notifyDataSetChanged();

					String packageName = appList.get(i).appinfo.packageName;
					Uri packageURI =  Uri.parse("package:"+packageName);
					final Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);

					android.util.Log.v(TAG,"begin uninstall pack ="+packageName);
					startActivity(uninstallIntent);
					
			        new Thread(){	                	 
	                    public void run() {
	                    	// Checks every 500 ms until this app's own package is back on top of
	                    	// the task stack; ends without moving on once this screen is destroyed.
	                    	while (isActivityResultFlag==false)
							{
								if (isDestroyed())
									return;
								try {
									Thread.sleep(500);
									isActivityResultFlag=FindActivityExit(uninstallIntent); 
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// Message 2 re-enters BatchUninstall on the main thread for the next
							// selected app.
							handler.sendEmptyMessage(2);
	                    };
	                }.start();	
			        return; //return now, the polling thread continues with the next selected app.
				}
			}
		}
		else
		{
		    // Walks from the last entry to the first and opens an uninstall dialog for every
		    // selected app at once, each in a new task.
		    for(;i>=0;i--) 
		    {
			    if(appList.get(i).isDelSel==true)
			    {
				    String packageName = appList.get(i).appinfo.packageName;
				    Uri packageURI =  Uri.parse("package:"+packageName);
				    final Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				    uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				    startActivity(uninstallIntent);
			    } 
		    } 
		}
	}
	
	/**
	 * Returns true only when the front task's top activity belongs to the package named below and
	 * not to the package installer.
	 */
	protected boolean FindActivityExit(Intent intent)
	{
		boolean bIsExist =false;
	    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    // Asking for one task returns at most the front task, which the check below inspects.
	    List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
	    if(!taskInfoList.isEmpty()){
	    	ComponentName topActivity = taskInfoList.get(0).topActivity;
	    	String ePackageName="com.android.packageinstaller";
	    	if(!topActivity.getPackageName().equals( ePackageName)){
	    		 String mePackageName="com.zalvono.assistant.tv.vstoresubclient";
	    		if(topActivity.getPackageName().equals(mePackageName)){
	    		    bIsExist =true;	
	    		}
	    	}
	    }		
	    return bIsExist;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	/**
	 * Both comparators sort descending; the button label is set to name the other sort mode.
	 */
	private void sortList(){
		// sort by last update time
		if(SortType==1){
			tx_uninstall_fortime.setText(this.getResources().getString(R.string.uninstall_main_size));
			Collections.sort(appList, new Comparator<UnInstallAppParam>(){
				 @Override
				public int compare(UnInstallAppParam arg0, UnInstallAppParam arg1) {
					  // Newer first: an app updated at time 200 comes before one updated at 100,
					  // and equal times keep their relative order since Collections.sort is
					  // stable.
					  return arg0.appinfo.lastUpdateTime>arg1.appinfo.lastUpdateTime?-1:(arg0.appinfo.lastUpdateTime<arg1.appinfo.lastUpdateTime?1:0);
				}
			});			
		}else if(SortType==2){
			tx_uninstall_fortime.setText(this.getResources().getString(R.string.uninstall_main_time));
			Collections.sort(appList, new Comparator<UnInstallAppParam>(){
				 @Override
				public int compare(UnInstallAppParam arg0, UnInstallAppParam arg1) {
					// Larger first, so apps whose size is still 0 fall to the end.
					return arg0.packSize>arg1.packSize?-1:(arg0.packSize<arg1.packSize?1:0);
				}
			});			
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int i=0;
		switch (v.getId()) {
		case R.id.tx_uninstall_fortime:
			android.util.Log.v(TAG,"onClick tx_uninstall_fortime ");
			// Flips between time and size order and rebinds the grid with the re-sorted list.
			if(SortType==1)
				SortType=2;
			else
				SortType=1;
			sortList();
			mToolsBox.setData(appList);
			break;
		case R.id.tx_uninstall_forsize:
			SortType=2;
			android.util.Log.v(TAG,"onClick tx_uninstall_forsize ");
			// Bubble sort by packSize, largest first: each outer pass carries the smallest
			// remaining entry to the end, e.g. sizes 5, 9, 2 become 9, 5, 2 after the first pass.
			for(i=0;i<appList.size()-1;i++)
			{
				for(int j=1;j<appList.size()-i;j++)
					 if(appList.get(j-1).packSize<appList.get(j).packSize )
					 {
						  UnInstallAppParam temp = appList.get(j-1);
						  appList.set(j-1, appList.get(j));
						  appList.set(j, temp);
					 }					
			}
			mToolsBox.setData(appList);
			break;
		case R.id.tx_uninstall_batch:
			// Entering or leaving batch mode always clears every selection and both counters.
			isBatchdel = isBatchdel ? false:true;
			nDelChoose = 0;
			nDelSpace = 0;
			for(i=0;i<appList.size();i++){
				appList.get(i).isDelSel=false;
			}
			mToolsBox.setData(appList);
			ManageParam.isSelAll=false;

			if(isBatchdel){
				tx_uninstall_batch.setText(getResources().getString(R.string.uninstall_main_batch_cancel));
				tx_uninstall_selectall.setVisibility(View.VISIBLE);
				// isSelAll was set false just above, so the select-all label is the one shown
				// here.
				if(ManageParam.isSelAll)
					tx_uninstall_selectall.setText(getResources().getString(R.string.uninstall_main_unselectall));
				else
					tx_uninstall_selectall.setText(getResources().getString(R.string.uninstall_main_selectall));
			}else{
				tx_uninstall_batch.setText(getResources().getString(R.string.uninstall_main_batch));
				tx_uninstall_start.setVisibility(View.GONE);
				tx_uninstall_selectall.setVisibility(View.GONE);
			}
			break;
		case R.id.tx_uninstall_start:
			android.util.Log.v(TAG,"tx_uninstall_start");
			// Focus moves to the batch button after the dialogs are started.
			BatchUninstall();
			tx_uninstall_batch.requestFocus();
			break;
		case R.id.tx_uninstall_selectall:
			// Flips the select-all state, then applies it to every entry.
			ManageParam.isSelAll = ManageParam.isSelAll?false:true;
			showSelAll();
			break;
		default:
			break;
		}

	}
	
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
		 android.util.Log.v(TAG,"onKeyUp keyCode = "+keyCode);
		 return super.onKeyUp(keyCode, event);
	 }
	
	/**
	 * Rebuilds both counters from scratch: selecting all sets nDelChoose to the list size and sums
	 * each current packSize into nDelSpace.
	 */
	private void showSelAll()
	{
		nDelSpace = 0;
		nDelChoose= 0;
		if(ManageParam.isSelAll)
		{
			nDelChoose=appList.size();
			for(int i=0;i<appList.size();i++){
				appList.get(i).isDelSel=true;
				nDelSpace += appList.get(i).packSize;
			}
			tx_uninstall_selectall.setText(getResources().getString(R.string.uninstall_main_unselectall));
	    }
		else
		{
			tx_uninstall_selectall.setText(getResources().getString(R.string.uninstall_main_selectall));
			for(int i=0;i<appList.size();i++)
				appList.get(i).isDelSel=false;
		}
		
		if(nDelChoose>0){
			tx_uninstall_start.setVisibility(View.VISIBLE);
		}else{
			tx_uninstall_start.setVisibility(View.GONE);
		}
		// Redraws the grid so the checkboxes follow the new flags.
		mToolsBox.getAdapter().notifyDataSetChanged();
		tx_uninstall_batch.requestFocus();
	}


	/**
	 * Same counter and label update as showSelAll but leaves the grid and focus as they are; it is
	 * what message 1 runs.
	 */
	private void showSelAllNoRefresh()
	{
		nDelSpace = 0;
		nDelChoose= 0;
		if(ManageParam.isSelAll)
		{
			nDelChoose=appList.size();
			for(int i=0;i<appList.size();i++){
				appList.get(i).isDelSel=true;
				nDelSpace += appList.get(i).packSize;
			}
			tx_uninstall_selectall.setText(getResources().getString(R.string.uninstall_main_unselectall));
	    }
		else
		{
			tx_uninstall_selectall.setText(getResources().getString(R.string.uninstall_main_selectall));
			for(int i=0;i<appList.size();i++)
				appList.get(i).isDelSel=false;
		}
		
		if(nDelChoose>0){
			tx_uninstall_start.setVisibility(View.VISIBLE);
		}else{
			tx_uninstall_start.setVisibility(View.GONE);
		}

	}

	private void loadApps()
	{
		String strPackageName;	
		
		strPackageName = ctx.getPackageName();	
		PackageManager packageManager = getPackageManager();
		List<PackageInfo> pkgLists = packageManager.getInstalledPackages(0);
		for (PackageInfo packageInfo : pkgLists)
		{
			ApplicationInfo applicationInfo =packageInfo.applicationInfo;
			// An app is skipped only when it carries FLAG_SYSTEM and lacks
			// FLAG_UPDATED_SYSTEM_APP; a system app that received an update is still listed.
			if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) 
			{ 
				//system apps that were never updated are skipped
			}
			else
			{
				// This app's own package never joins the list.
				if (!strPackageName.equals(packageInfo.packageName))
				{
					UnInstallAppParam uParam = new UnInstallAppParam(); 
					uParam.appinfo=packageInfo;
					uParam.isDelSel=false;
					uParam.packSize=0;
					appList.add(uParam);
				}
			}
		}
	}

	/**
	 * Returns false both for apps not stored externally and for package names the package manager
	 * cannot find.
	 */
	public boolean isInstallOnSDCard(String packageName){
		 boolean isOnSdCard=false;
         PackageManager packageManager = getPackageManager();
         try {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
				if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
					isOnSdCard=true;
				}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
         return isOnSdCard;
	}
	// sizes are returned in KB
	private long getRomTotalSize()
	{
		// Example: a 4096-byte block size and 1,000,000 blocks give 4,096,000,000 bytes, returned
		// as 4,000,000 KB.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize= stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return blockSize*totalBlocks/1024;
	}
	private long getRomAvailableSize()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize= stat.getBlockSize();
		// Counts only blocks available to non-root callers.
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize*availableBlocks/1024;
		
	}

	   /**
	    * The reflection exceptions are passed to the caller, which prints them; the size itself
	    * arrives later in the observer callback.
	    */
	   public void getPkgSize(Context context,final int pos, boolean isshowtx, TextView tx_showsize)
	       throws NoSuchMethodException, InvocationTargetException,
	       IllegalAccessException {
	       // The app is taken now: a re-sort or removal before the answer arrives moves positions.
	       final UnInstallAppParam app = appList.get(pos);
	       String pkgName = app.appinfo.packageName;
	       // getPackageSizeInfo is looked up by name with a String and an IPackageStatsObserver
	       // parameter; if the lookup fails, NoSuchMethodException is thrown and packSize stays 0.
	       Method method = PackageManager.class.getMethod(
	               "getPackageSizeInfo", String.class,IPackageStatsObserver.class);
	       method.invoke(context.getPackageManager(), pkgName, new IPackageStatsObserver.Stub() {
	        
	           @Override
	           public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
	                   throws RemoteException {
	               // Code, data and cache bytes are summed; packSize keeps the truncated KB value,
	               // e.g. 1,500,000 bytes become 1464 KB.
	               long  nsize=pStats.cacheSize + pStats.dataSize + pStats.codeSize;	
	               app.packSize = nsize/1024;
	               // The observer may be called off the main thread, so the text view is only
	               // updated through runOnUiThread, and only when a view was passed in.
	               if(isshowtx){
	            	   runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Shows the exact byte total rather than packSize times 1024, so this
							// text can differ slightly from the one drawn on a later redraw.
							tx_showsize.setText(Formatter.formatFileSize(context, nsize));							
						}
					});
	               }
	           }
	       });
	  
	   }
}
