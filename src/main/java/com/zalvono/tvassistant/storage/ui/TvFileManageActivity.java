/*
 * Scans one storage volume, or the device data directory, into the shared file lists held by
 * ManageParam, then shows per-category file counts, total and used space, a usage progress bar and
 * a horizontal proportion bar on a focus-driven TV screen. onCreate clears those lists, fills them
 * through the recursive searchFile, sums each category's size in megabytes and calls
 * DrawProportionView; each later key release redraws the bar for whichever tile has focus.
 * Clicking a tile opens tvFileClassActivity with an activity_id for the category, and that screen
 * reads the same shared lists. ManageParam.FileManagehandler exposes this screen's handler, so
 * other code can close it with message 3, until onDestroy clears it.
 */
package com.zalvono.tvassistant.storage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.storage.controller.ManageParam;
import com.zalvono.tvassistant.storage.model.FileInfo;
import com.zalvono.tvassistant.storage.model.MediaFile;
import com.zalvono.tvassistant.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class TvFileManageActivity extends Activity   
		                                  implements View.OnClickListener
{
	private static final String TAG = "TvFileManageActivity";
	Context ctx; 
	ProgressBar progress_horizontal;
	/**
	 * tx_TotalSize1 shows either the total file count or the ROM free/total sizes; the other
	 * TotalSize fields show per-category file counts.
	 */
	TextView tx_TotalSize1 ,tx_TotalSize21,tx_TotalSize22;
	TextView tx_TotalSize31 ,tx_TotalSize32;
	TextView tx_name21 ,tx_name22;
	TextView tx_name31 ,tx_name32;
	LinearLayout ll_show11 ,ll_show21,ll_show22;
	LinearLayout ll_show31 ,ll_show32;
	
	/**
	 * view_1 to view_5 are the video, audio, image, APK and other segments of the proportion bar,
	 * as wired by DrawProportionView; view_6 is the filler segment used in single-category views.
	 */
	View view_1 ;
	View view_2 ;
	View view_3 ;
	View view_4 ;
	View view_5 ;
	View view_6 ;
	
	LinearLayout linearLayout4;
	/**
	 * Last animation started on a focused tile, kept so setScaleAnimation can cancel it before
	 * animating the next tile.
	 */
	private AnimationSet manimationSet;	
	
	TextView tx_filemanage;
	
	TextView tx_storagetotal;
	TextView tx_usedtotal;
	
	/**
	 * The len_ fields hold category totals in whole megabytes, summed in onCreate; they stay 0
	 * when the local data directory is shown.
	 */
	long len_audioFile =0 ;
	long len_videoFile =0 ;
	long len_apkFile = 0;
	long len_imageFile = 0;
	long len_otherFile = 0;
	long len_allFile = 0;
	/**
	 * Capacity in megabytes, set as a side effect of getSDTotalSize(String); DrawProportionView
	 * divides every fraction by it.
	 */
	long nSDTotalSize = 0;
	
	long nAvailableSize = 0;

	/**
	 * Layout params of the tile that last gained focus, put back on that tile when it loses focus.
	 */
	ViewGroup.LayoutParams mparams=null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tvfilemanage_layout);  
        Log.v(TAG,"ManageParam.nExternalStoragePoint = " + ManageParam.nExternalStoragePoint);
        ctx = this;
        
        // The handler is published before the scan so other code can send the exit message while
        // this screen is alive.
        ManageParam.FileManagehandler = handler;
        progress_horizontal = (ProgressBar)findViewById(R.id.progress_horizontal);
        
        tx_TotalSize1 = (TextView)findViewById(R.id.tx_TotalSize1);
        tx_TotalSize21 = (TextView)findViewById(R.id.tx_TotalSize21);
        tx_TotalSize22 = (TextView)findViewById(R.id.tx_TotalSize22);
        
        tx_TotalSize31 = (TextView)findViewById(R.id.tx_TotalSize31);
        tx_TotalSize32 = (TextView)findViewById(R.id.tx_TotalSize32);
        
        tx_name21 = (TextView)findViewById(R.id.tx_name21);
        tx_name22 = (TextView)findViewById(R.id.tx_name22);
        
        tx_name31 = (TextView)findViewById(R.id.tx_name31);
        tx_name32 = (TextView)findViewById(R.id.tx_name32);
        
        tx_name21.setText(getResources().getString(R.string.storage_filemanage_apk));
        tx_name22.setText(getResources().getString(R.string.storage_filemanage_pic));
        tx_name31.setText(getResources().getString(R.string.storage_filemanage_video));
        tx_name32.setText(getResources().getString(R.string.storage_filemanage_music));
        
        ll_show11  =(LinearLayout)findViewById(R.id.ll_show11);
        
        ll_show21  =(LinearLayout)findViewById(R.id.ll_show21);
        ll_show22  =(LinearLayout)findViewById(R.id.ll_show22);
        
        
        ll_show31  =(LinearLayout)findViewById(R.id.ll_show31);
        ll_show32  =(LinearLayout)findViewById(R.id.ll_show32);
        
        linearLayout4  =(LinearLayout)findViewById(R.id.linearLayout4);
                
        view_1 = findViewById(R.id.view_1);
        view_2 = findViewById(R.id.view_2);
        view_3 = findViewById(R.id.view_3);
        view_4 = findViewById(R.id.view_4);
        view_5 = findViewById(R.id.view_5);
        view_6 = findViewById(R.id.view_6);
        
        tx_storagetotal = (TextView)findViewById(R.id.tx_storagetotal);
        tx_usedtotal = (TextView)findViewById(R.id.tx_usedtotal);
        
        ll_show11.setOnClickListener(this);
        ll_show21.setOnClickListener(this);
        ll_show22.setOnClickListener(this);
        ll_show31.setOnClickListener(this);
        ll_show32.setOnClickListener(this);
        
        ll_show11.setFocusable(true);
        ll_show11.requestFocus();
        
        ll_show21.setFocusable(true);
        ll_show22.setFocusable(true);
        
        ll_show31.setFocusable(true);
        ll_show32.setFocusable(true);
        
        ll_show11.setOnFocusChangeListener(new ItemOnFocusEvent());
        ll_show21.setOnFocusChangeListener(new ItemOnFocusEvent());
        ll_show22.setOnFocusChangeListener(new ItemOnFocusEvent());
        ll_show31.setOnFocusChangeListener(new ItemOnFocusEvent());
        ll_show32.setOnFocusChangeListener(new ItemOnFocusEvent());
        mparams=ll_show11.getLayoutParams();
		
        // The lists are static and searchFile only appends to them, so without this clear a second
        // visit would double every count and size.
        ManageParam.audioFileInfos.clear();
        ManageParam.videoFileInfos.clear();
        ManageParam.imageFileInfos.clear();
        ManageParam.apkFileInfos.clear();
        ManageParam.otherFileInfos.clear();
        ManageParam.allFileInfos.clear();
        ManageParam.allfolderFileInfos.clear();
        
        String sViews_totalFormat  = getResources().getString(
				R.string.storage_filemanage_total);
        // LOCAL_STORAGE_POINT selects the internal data directory instead of an external storage
        if(ManageParam.nExternalStoragePoint!= TvStorageManageActivity.LOCAL_STORAGE_POINT)
        {
        	// nExternalStoragePoint must be a valid index into externalStorageInfos in this
        	// branch.
        	File file = new File(ManageParam.externalStorageInfos.get(ManageParam.nExternalStoragePoint).path);
	        
	        // searchFile fills the flat category lists as a side effect; its return value is the
	        // tree of top-level entries, kept as allfolderFileInfos.
	        ManageParam.allfolderFileInfos.addAll (searchFile(file)); 
	        
	        // Besides building the label, this call sets nSDTotalSize, which DrawProportionView
	        // needs.
	        String sdCount = getSDTotalSize(ManageParam.externalStorageInfos.get(ManageParam.nExternalStoragePoint).path);
	 
	        tx_storagetotal.setText(getResources().getString(R.string.filemanage_total) + sdCount );
	        tx_usedtotal.setText(getResources().getString(R.string.filemanage_used) + ManageParam.externalStorageInfos.get(ManageParam.nExternalStoragePoint).usedsize);
	        
	        nAvailableSize = getSDAvailableSize_long(ManageParam.externalStorageInfos.get(ManageParam.nExternalStoragePoint).path);
	        
	        
	        // Each file is truncated to whole kilobytes before summing and the total is then
	        // truncated to megabytes, so files under 1 KB add nothing; two 1536-byte files give 1
	        // + 1 = 2 KB, which becomes 0 MB.
	        for (int i=0;i<ManageParam.audioFileInfos.size();i++)
	        {
	        	len_audioFile = len_audioFile + (ManageParam.audioFileInfos.get(i).size)/1024;
	        }
	        len_audioFile = len_audioFile/1024;
	        
	        for (int i=0;i<ManageParam.videoFileInfos.size();i++)
	        {
	        	len_videoFile = len_videoFile + (ManageParam.videoFileInfos.get(i).size)/1024;
	        }
	        len_videoFile = len_videoFile/1024;
	        
	        for (int i=0;i<ManageParam.apkFileInfos.size();i++)
	        {
	        	len_apkFile = len_apkFile + (ManageParam.apkFileInfos.get(i).size)/1024;
	        }
	        len_apkFile = len_apkFile/1024;

	        for (int i=0;i<ManageParam.imageFileInfos.size();i++)
	        {
	        	len_imageFile = len_imageFile + (ManageParam.imageFileInfos.get(i).size)/1024;
	        }
	        len_imageFile = len_imageFile/1024;
	        
	        for (int i=0;i<ManageParam.otherFileInfos.size();i++)
	        {
	        	len_otherFile = len_otherFile + (ManageParam.otherFileInfos.get(i).size)/1024;
	        }
	        len_otherFile = len_otherFile/1024;
	        
	        // allFileInfos holds every non-hidden file of any type, so this count can exceed the
	        // sum of the four category counts.
	        tx_TotalSize1.setText(String.format(sViews_totalFormat,ManageParam.allFileInfos.size()));
        }
        else
        {
        	// For the data directory the scan still fills the shared lists, but its returned tree
        	// is dropped and no sizes are summed.
        	File file =  Environment.getDataDirectory();
        	Log.v(TAG,"Environment.getDataDirectory = " + Environment.getDataDirectory().toString());
	        searchFile(file);
	        
	        // Shows the formatted free ROM size and the total ROM size, joined by a fixed literal.
	        tx_TotalSize1.setText(getRomAvailableSize()+"\ufffd\ufffd\ufffd\ufffd/\ufffd\ufffd"+getRomTotalSize());
        }
        
        // The APK count covers only archives that passed ifApkOk, not every .apk file found.
        tx_TotalSize21.setText(String.format(sViews_totalFormat,ManageParam.apkFileInfos.size())); 
        tx_TotalSize22.setText(String.format(sViews_totalFormat,ManageParam.imageFileInfos.size())); 
        tx_TotalSize31.setText(String.format(sViews_totalFormat,ManageParam.videoFileInfos.size())); 
        tx_TotalSize32.setText(String.format(sViews_totalFormat,ManageParam.audioFileInfos.size())); 
        
        // Must run after the sizes above are set, because the bar widths are derived from them.
        DrawProportionView();
        
        setScaleAnimation(ll_show11);
    }
	
	public void setScaleAnimation(View v){
		// A new set is built on each call, so any earlier set is always cancelled and loses its
		// fill-after end state before the new tile animates.
		AnimationSet animationSet = new AnimationSet(true);
		
		if(manimationSet!= null && manimationSet!= animationSet ){
			manimationSet.setFillAfter(false);
			manimationSet.cancel();
		}
		Animation scaleAnimation = AnimationUtils.loadAnimation(ctx, R.anim.anim2);
	
		animationSet.addAnimation(scaleAnimation);

		// Fill-after keeps the tile at the animation's final state while it stays focused.
		animationSet.setFillAfter(true);               
		v.startAnimation(animationSet);
		
        manimationSet = animationSet;
		 
	}
	
	@SuppressLint("NewApi") 
	private String getSDTotalSize(String path) {   
		      File file = new File(path);
			  StatFs stat = new StatFs(file.getPath());  
		      long blockSize = stat.getBlockSize();   
		      long totalBlocks = stat.getBlockCount();   
		      // Keeps the capacity in megabytes for the bar math while the label uses bytes;
		      // 4096-byte blocks × 1,000,000 blocks = 4,096,000,000 bytes, which is 3906 MB after
		      // integer division.
		      nSDTotalSize = blockSize * totalBlocks / 1024/ 1024 ;
		      return Formatter.formatFileSize(this, blockSize * totalBlocks);   
    }  
	
	private long getSDTotalSize_long(String path) {   
	      File file = new File(path);
		  StatFs stat = new StatFs(file.getPath());  
	      long blockSize = stat.getBlockSize();   
	      long totalBlocks = stat.getBlockCount();   
	      // Capacity in whole megabytes, the same value getSDTotalSize(String) stores in
	      // nSDTotalSize.
	      return (blockSize * totalBlocks / 1024/ 1024);   
	} 
	
	private long getSDAvailableSize_long(String path) {   
	      File file = new File(path);
		  StatFs stat = new StatFs(file.getPath());  
	      long blockSize = stat.getBlockSize();
	      long availableBlocks = stat.getAvailableBlocks();  
	      // Free space in whole megabytes, using blocks available to the app rather than all free
	      // blocks.
	      return (blockSize * availableBlocks / 1024/ 1024);   
	}  
	
	public void DrawProportionView()
	{
		// An index of -1 hides the whole bar and skips all width math.
		if(ManageParam.nExternalStoragePoint == -1)
		{
			linearLayout4.setVisibility(View.INVISIBLE);  
		}
		else
		{
			linearLayout4.setVisibility(View.VISIBLE);  
	        // Each category's share of capacity, both sides in megabytes.
	        double f1 = (double)len_videoFile/nSDTotalSize;
	        double f2 = (double)len_audioFile/nSDTotalSize;
	        double f3 = (double)len_imageFile/nSDTotalSize;
	        double f4 = (double)len_apkFile/nSDTotalSize;
	        double f5 = (double)len_otherFile/nSDTotalSize;
	        
	        // The used fraction comes from filesystem free space, not from the summed file sizes,
	        // so it also counts files that were not scanned.
	        double f6 = ((nSDTotalSize-nAvailableSize)*1.0/nSDTotalSize);
	        
	        // With 3906 MB total and 1000 MB free, f6 ≈ 0.744 gives 74, then 75 after the bump
	        // below; any nonzero use shows at least 1 percent, and the cap keeps the value within
	        // 100.
	        int prolen = (int)(1.0*f6*100);
	        if((nSDTotalSize-nAvailableSize) > 0)
	        {
	        	prolen = prolen+1;
	        }
	        if(prolen > 100)
	        {
	        	prolen = 100;
	        }
	        progress_horizontal.setProgress(prolen);
	        
	        // total width of the proportion bar in pixels
	        int MaxWidth = 1500;
	        
	        // Segment widths in pixels; any nonzero share gets at least 1 pixel, so 100 MB of 3906
	        // MB gives 1500 × 0.0256 = 38, plus 1 = 39.
	        int prolen1 = (int)(MaxWidth*f1);
	        if(f1 > 0)
	        {
	        	prolen1 = prolen1 + 1 ;
	        }
	        
	        int prolen2 = (int)(MaxWidth*f2);
	        if(f2 > 0)
	        {
	        	prolen2 = prolen2 + 1 ;
	        }
	        int prolen3 = (int)(MaxWidth*f3);
	        if(f3 > 0)
	        {
	        	prolen3 = prolen3 + 1 ;
	        }
	        int prolen4 = (int)(MaxWidth*f4);
	        if(f4 > 0)
	        {
	        	prolen4 = prolen4 + 1 ;
	        }
	        int prolen5 = (int)(MaxWidth*f5);
	        if(f5 > 0)
	        {
	        	prolen5 = prolen5 + 1 ;
	        }
	        
	        // prolen7 is the width left over after all five categories; the +1 bumps can push the
	        // sum past MaxWidth, hence the clamp to 0.
	        int prolen7 = (int)(MaxWidth-prolen1-prolen2-prolen3-prolen4-prolen5);
	        // prolen6 stays 0 in the full breakdown, so view_6 takes no width there.
	        int prolen6 = 0 ;
	        if(prolen7 < 0)
	        {
	        	prolen7 = 0;
	        }
	        
	        // Branches on the focused tile: each single-category view keeps that category's
	        // segment and sets prolen6 to MaxWidth minus the remainder minus that segment, which
	        // equals the combined width of the other categories when prolen7 was not clamped.
	        if(ll_show11.isFocused())
	        {
	        	DrawProportionView(0, prolen1, prolen2, prolen3, prolen4, prolen5, prolen6, prolen7);
	        	view_6.setVisibility(View.GONE);
	        }
	        else if(ll_show21.isFocused())
	        {
	        	Log.v(TAG,"ll_show21.isFocused");
				prolen6 = MaxWidth - prolen7 - prolen4;
	        	// npoint 1 is the APK view, 2 image, 3 video and 4 audio, matching the segment
	        	// order of view_1 to view_5.
	        	DrawProportionView(1, 0, 0, 0, prolen4, 0, prolen6, prolen7);
	        }
	        else if(ll_show22.isFocused())	        
	        {
	        	Log.v(TAG,"ll_show22.isFocused");
				prolen6 = MaxWidth - prolen7 - prolen3;
	        	DrawProportionView(2, 0, 0, prolen3, 0, 0, prolen6, prolen7);
	        }
	        else if(ll_show31.isFocused())	        
	        {
	        	Log.v(TAG,"ll_show31.isFocused");
				prolen6 = MaxWidth - prolen7 - prolen1;
	        	DrawProportionView(3, prolen1, 0, 0, 0, 0, prolen6, prolen7);
	        }
	        else if(ll_show32.isFocused())	        
	        {
	        	Log.v(TAG,"ll_show32.isFocused");
				prolen6 = MaxWidth - prolen7 - prolen2;
	        	DrawProportionView(4, 0, prolen2, 0, 0, 0, prolen6, prolen7);
	        }
	        else
	        {
	        	Log.v(TAG,"ll_show isFocused no found");
	        	DrawProportionView(0, prolen1, prolen2, prolen3, prolen4, prolen5, prolen6, prolen7);
	        }
		}
	}
	
	public void DrawProportionView(int npoint,int prolen1,int prolen2,int prolen3,int prolen4,int prolen5,int prolen6,int prolen7)
	{

        // Fixed segment height in pixels.
        int nheight = 40;
        
        // Only visibility depends on npoint; an npoint outside 0 to 4 leaves the visibility
        // unchanged.
        switch (npoint){
		case 0:
			view_1.setVisibility(View.VISIBLE);
			view_2.setVisibility(View.VISIBLE);
			view_3.setVisibility(View.VISIBLE);
			view_4.setVisibility(View.VISIBLE);
			view_5.setVisibility(View.VISIBLE);
			view_6.setVisibility(View.GONE);
			
			break;
		case 1:
			view_1.setVisibility(View.GONE);
			view_2.setVisibility(View.GONE);
			view_3.setVisibility(View.GONE);
			view_4.setVisibility(View.VISIBLE);
			view_5.setVisibility(View.GONE);
			
			view_6.setVisibility(View.VISIBLE);
			break;
		case 2:
			
			view_1.setVisibility(View.GONE);
			view_2.setVisibility(View.GONE);
			view_3.setVisibility(View.VISIBLE);
			view_4.setVisibility(View.GONE);
			view_5.setVisibility(View.GONE);
			
			view_6.setVisibility(View.VISIBLE);
			break;
		case 3:
			
			view_1.setVisibility(View.VISIBLE);
			view_2.setVisibility(View.GONE);
			view_3.setVisibility(View.GONE);
			view_4.setVisibility(View.GONE);
			view_5.setVisibility(View.GONE);
			
			view_6.setVisibility(View.VISIBLE);
			break;
		case 4:
			
			view_1.setVisibility(View.GONE);
			view_2.setVisibility(View.VISIBLE);
			view_3.setVisibility(View.GONE);
			view_4.setVisibility(View.GONE);
			view_5.setVisibility(View.GONE);
			
			view_6.setVisibility(View.VISIBLE);
			break;
			
		}
		// Widths are applied to all six views on every call, including hidden ones; the
		// single-category callers pass 0 for excluded segments.
		view_1.setLayoutParams(new LinearLayout.LayoutParams(prolen1, nheight));
		view_2.setLayoutParams(new LinearLayout.LayoutParams(prolen2, nheight));
		view_3.setLayoutParams(new LinearLayout.LayoutParams(prolen3, nheight));
		view_4.setLayoutParams(new LinearLayout.LayoutParams(prolen4, nheight));
		view_5.setLayoutParams(new LinearLayout.LayoutParams(prolen5, nheight));
		
		view_6.setLayoutParams(new LinearLayout.LayoutParams(prolen6, nheight));
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Focus may have moved to another tile on this key, so the bar is redrawn before the
		// default key handling runs.
		DrawProportionView();
		return super.onKeyUp(keyCode, event);
	}
	
    @Override  
    public void onClick(View v) {
    	
    	// activity_id gives the category to tvFileClassActivity: 0 all, 1 audio, 2 video, 3 image,
    	// 4 APK, the same numbers as the file type codes; a tile with an empty list does nothing
    	// on click.
    	switch(v.getId()){
    		case R.id.ll_show11:
    			Log.v(TAG,"onClick ll_show all ");
    			if(ManageParam.allFileInfos.size()>0)
    			{
    				Intent intentall = new Intent(TvFileManageActivity.this,tvFileClassActivity.class);
    				intentall.putExtra("activity_id", 0);
    				startActivity(intentall);
    			}
    		break;
    		case R.id.ll_show21:
    			
    			Log.v(TAG,"onClick ll_show apk ");
    			if(ManageParam.apkFileInfos.size()>0)
    			{
    				Intent intentapk = new Intent(TvFileManageActivity.this,tvFileClassActivity.class);
    				intentapk.putExtra("activity_id", 4);
    				startActivity(intentapk);
    			}
    		break;
    		case R.id.ll_show22:
    			
    			Log.v(TAG,"onClick ll_show image ");
    			if(ManageParam.imageFileInfos.size()>0)
    			{
    				Intent intentimage = new Intent(TvFileManageActivity.this,tvFileClassActivity.class);
    				intentimage.putExtra("activity_id", 3);
    				startActivity(intentimage);
    			}
    		
    		break;
    		case R.id.ll_show31:
    			
    			Log.v(TAG,"onClick ll_show31 video");
    			if(ManageParam.videoFileInfos.size()>0)
    			{
    				Intent intentvideo = new Intent(TvFileManageActivity.this,tvFileClassActivity.class);
    				intentvideo.putExtra("activity_id", 2);
    				startActivity(intentvideo);
    			}
    		break;
    		case R.id.ll_show32:
    			
    			Log.v(TAG,"onClick ll_show32 audio ");
    			if(ManageParam.audioFileInfos.size()>0)
    			{
    				Intent intentaudio = new Intent(TvFileManageActivity.this,tvFileClassActivity.class);
    				intentaudio.putExtra("activity_id", 1);
    				startActivity(intentaudio);
    			}
    		break;
    	}
    }


	@SuppressLint("NewApi") 
	private String getRomTotalSize() {   
		      // Sizes of the internal data partition, formatted by Formatter as human-readable
		      // byte strings.
		      File path = Environment.getDataDirectory();   
		      StatFs stat = new StatFs(path.getPath());   
		      long blockSize = stat.getBlockSize();   
		      long totalBlocks = stat.getBlockCount();   
		      return Formatter.formatFileSize(this, blockSize * totalBlocks);   
    }  
    @SuppressLint("NewApi") 
    private String getRomAvailableSize() {   
	      File path = Environment.getDataDirectory();   
	      StatFs stat = new StatFs(path.getPath());   
	      long blockSize = stat.getBlockSize();   
	      long availableBlocks = stat.getAvailableBlocks();   
	      return Formatter.formatFileSize(this, blockSize * availableBlocks);   
    }  
    @SuppressLint("NewApi") 
    private String getSDTotalSize(File file) {   
	      // Same as the String overload, but it takes a File and does not update nSDTotalSize.
	      StatFs stat = new StatFs(file.getPath());   
	      long blockSize = stat.getBlockSize();   
	      long totalBlocks = stat.getBlockCount();   
		  return Formatter.formatFileSize(this, blockSize * totalBlocks);   
    }  
    @SuppressLint("NewApi") 
    private String getSDAvailableSize(File file) {   
	      StatFs stat = new StatFs(file.getPath());   
	      long blockSize = stat.getBlockSize();   
	      long availableBlocks = stat.getAvailableBlocks();   
	      return Formatter.formatFileSize(this, blockSize * availableBlocks);   
    } 
    
    /**
     * Recursively builds a tree of FileInfo entries for filepath, where folders are type 6 and
     * hold their children in fileInfos. Every regular file is also added to the flat shared lists
     * in ManageParam.
     */
    private ArrayList<FileInfo> searchFile(File filepath) {  
    	ArrayList<FileInfo> searchFileInfos = new ArrayList<FileInfo>();
	    int index = 0 ;
	    File[] files = filepath.listFiles();   
	    // listFiles returns null for an unreadable path or a non-directory, which yields an empty
	    // result.
	    if(files != null && files.length > 0)
	    {
			    for (File file : files) {   
					    // Entries whose names start with a dot are skipped; an empty name passes
					    // the check.
					    if (StringUtils.isEmpty(file.getName()) || !file.getName().startsWith("."))   
					      {
						      if (file.isDirectory())   
						      {  
						    	  FileInfo searchInfo  = new FileInfo();
							      searchInfo.number = index ;
							      searchInfo.filename = file.getName();
							      searchInfo.path  = file.getPath();		    
							      searchInfo.isfolder = "0";
							      searchInfo.type = 6;	// 1 == music ; 2 == video ; 3 == img ; 4 == APK ; 5 == other ; 6 == folder
							      // An unreadable folder is still listed, but with no children.
							      if(file.canRead())
							      {
								      searchInfo.fileInfos.addAll(searchFile(file));
							      }
							      searchFileInfos.add(searchInfo);
						      }  
						      else  
						      {  
						    	  FileInfo searchInfo = new FileInfo();
							      searchInfo.number = index ;
							      searchInfo.filename = file.getName();
							      searchInfo.path  = file.getPath();
							      searchInfo.size = file.length();
							      int nType = MediaFile.isFileType(file.getPath()) ; // 1 == music ; 2 == video ; 3 == img ; 4 == APK ; 5 == other
							      searchInfo.type  = nType;
							      
							      // Every file is added to allFileInfos whatever its type, before
							      // the category switch runs.
							      ManageParam.allFileInfos.add(searchInfo);
							      searchFileInfos.add(searchInfo);
							      switch (nType){
				      					case ManageParam.TYPE_Audio: // muiscFile
				      							ManageParam.audioFileInfos.add(searchInfo);
						      				break;
				      					case ManageParam.TYPE_Video: // videoFile
				      							ManageParam.videoFileInfos.add(searchInfo);
						      				break;
				      					case ManageParam.TYPE_Image: // imageFile
				      							ManageParam.imageFileInfos.add(searchInfo);
						      				break;
							      		case ManageParam.TYPE_Apk: //APK
							      				// An APK is counted only if the package manager can
							      				// parse it; one that fails stays in allFileInfos but
							      				// in no category list.
							      				if(ifApkOk(searchInfo.path))
							      				{
								      				ManageParam.apkFileInfos.add(searchInfo);
							      				}
						      				break;
				      					case ManageParam.TYPE_Other: // other
				      							ManageParam.otherFileInfos.add(searchInfo);
						      				break;
						      			default:
						      				break;
							      }
						      }  
					      }
				  }
		   }
           return searchFileInfos;
	 }
    
    private  Boolean ifApkOk ( String  archiveFilePath) {
    	// Any exception from parsing the archive leaves the result false, as does a null
    	// PackageInfo.
    	Boolean result = false;
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
			PackageManager.GET_ACTIVITIES);
			if(info!=null){
				result = true;
			}
		} catch (Exception e) {
		}
		return  result;
	}
    
    /**
     * Collects files directly under filepath whose path ends with keyword, matching either the
     * exact suffix or the suffix upper-cased.
     */
    private ArrayList<FileInfo> searchFile(String keyword, File filepath) {  
    	ArrayList<FileInfo> searchfileList = new ArrayList<FileInfo>();
    	
        File[] files = filepath.listFiles();   
        int index = 0 ;
        if (files.length > 0) {   
            for (File file : files) {   
                if (file.isDirectory()) {   
                    if (file.canRead()) searchFile(keyword, file);   
                }  
                else {   
                    try {  
                        // If keyword is longer than the path, substring throws; the catch then
                        // shows a toast and returns what has been found so far.
                        if (file.getPath().substring(file.getPath().length() - keyword.length()).equals(keyword) ||   
                        		file.getPath().substring(file.getPath().length() - keyword.length()).toUpperCase().equals(keyword)) {   
                        	FileInfo searchInfo  = new FileInfo();
                        	searchInfo.number = index ;
                        	searchInfo.filename = file.getName();
                        	searchInfo.path  = file.getPath();
                        	searchInfo.size = file.length();
       
                        	searchfileList.add(searchInfo);
                        	index++;
                        }   
                    } catch (Exception e) {  
                        Toast.makeText(this, "\ufffd\ufffd\ufffd\u04b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
                        return searchfileList;  
                    }   
                }   
            }   
        }   
    	return searchfileList; 
	}  
    private Cursor getAudioCursor(String filePath){  
        // Queries every external audio row in the default sort order, then walks the rows until
        // the DATA column equals filePath.
        Cursor c=ctx.getContentResolver().query(  
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,  
                null,  
                null,  
                null,  
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);  
         System.out.println("////////"+filePath);  
        if(c.moveToFirst()){  
            String path;
            do{  
                path=c.getString(c.getColumnIndexOrThrow(  
                        MediaStore.Audio.Media.DATA));  
                System.out.println("?????????"+path);  
            }while(!path.equals(filePath) && c.moveToNext());  
        }  
          
        // The cursor is left at the matching row; if nothing matches it ends past the last row,
        // and on an empty result moveToFirst fails. The caller owns the cursor and must close it.
        return c;  
    }  
    
    public Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            // Only message 3 is handled, and it closes this screen; other message codes fall
            // through to the default handling.
            switch (msg.what) {  
		     case 3:	// exit
            	 Log.v(TAG,"handleMessage 3");
				 finish();
	      break;
            }  
            super.handleMessage(msg);  
        }  
    };  
    

    
    @Override  
    protected void onDestroy() {  
        // Clearing the static reference stops other code from sending messages to a destroyed
        // screen through ManageParam.
        ManageParam.FileManagehandler = null;
        super.onDestroy();  
    }  
	/**
	 * Applies to the five category tiles. On gaining focus a tile saves its own layout params and
	 * starts the scale animation; on losing focus it gets back the params held in mparams,
	 * normally those saved when it gained focus.
	 */
	class ItemOnFocusEvent implements View.OnFocusChangeListener { 
		@Override  
		public void onFocusChange(View v, boolean hasFocus) {  
			switch(v.getId()){
				case R.id.ll_show11:
				case R.id.ll_show21:
				case R.id.ll_show22:
				case R.id.ll_show31:
				case R.id.ll_show32:
					if (hasFocus) {  
						
						mparams=v.getLayoutParams();
						setScaleAnimation(v);
					} else {  
						v.setLayoutParams(mparams);  
					}  	
				break;
			}  
			
		}  
	}  

}
