/*
 * Runs the TV cleanup screen. On create it starts the animation, takes the package snapshot
 * through GarbageManager, and asks CleanTVController for four jobs: the stale-APK search, the
 * uninstall-leftover search, cache release and memory release, all given one Handler. Progress and
 * finish messages come back to that Handler, which updates each job's caption and water-wave bar
 * and adds freed bytes to a running total shown on the animation view. Both search callbacks try
 * startCleanGarbage, which deletes the collected files only after both searches are done. When the
 * cache, garbage and memory jobs have finished, the animation stops and Back adds the total to
 * stored statistics.
 */
package com.zalvono.tvassistant.cleantv.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.AssistantApplication;
import com.zalvono.tvassistant.cleantv.controller.CleanTVController;
import com.zalvono.tvassistant.cleantv.model.CleanUtils;
import com.zalvono.tvassistant.cleantv.model.FileInfo;
import com.zalvono.tvassistant.cleantv.model.FreeStorageInfo;
import com.zalvono.tvassistant.cleantv.model.GarbageManager;
import com.zalvono.tvassistant.cleantv.model.MemoryFreeInfo;
import com.zalvono.tvassistant.cleantv.model.MemoryManager;
import com.zalvono.tvassistant.cleantv.model.PackageUtils;
import com.zalvono.tvassistant.component.CustomDialog;
import com.zalvono.tvassistant.component.waterwaveprogress.WaterWaveProgress;
import com.zalvono.tvassistant.pub.RunnalbeCallBack;
import com.zalvono.tvassistant.utils.FileUtils;
import com.zalvono.tvassistant.utils.SharedPreferencesHelper;
import com.zalvono.tvassistant.utils.StringUtils;

import java.io.File;
import java.util.List;

/**
 * 清理页面
 *
 */
public class CleanTVActivity extends Activity {

    /** 缓存清理完成 */
    public static final int MSG_TYPE_CACHE_GET_FINISH = 1001;
    /** 刷新查找缓存任务 */
    public static final int MSG_TYPE_CACHE_REFRESH = 1002;
    /** 刷新查找垃圾任务 */
    public static final int MSG_TYPE_GARBAGE_SEARCH_REFRESH = 1003;
    /** 刷新释放垃圾任务 */
    public static final int MSG_TYPE_GARBAGE_FREE_REFRESH = 1004;
    /** 完成释放垃圾任务 */
    public static final int MSG_TYPE_GARBAGE_FREE_FINISH = 1005;
    /** 刷新释放内存*/
    public static final int MSG_TYPE_MEMORY_REFRESH = 1006;
    /** 释放内存完成 */
    public static final int MSG_TYPE_MEMORY_FREE_FINISH = 1007;

    private CleanAnimateView mCleanAnimateView;

    /** 优化前内存状况 */
    private long mProMemorySize = 0L;
    /** 释放后内存 */
    private long mAfterCleanMemorySize = 0L;
    /** 总的内存大小 */
    private long mTotalMemoroSize = 0L;
    /** 上次统计的已释放内存，用于计算本次增量 */
    private long mMemoryT = 0L;

    /** 释放存储的空间 */
    private long mFreeStorageSize = 0L;

    /** 清理控制器 */
    private CleanTVController mCleanTVController;

    /** 释放缓存的数量 */
    private long mFreeCache = 0L;
    /** 释放内存的数量 */
    private long mFreeSysMemory = 0L;
    /** 释放垃圾文件的大小 */
    private long mFreeGarbage = 0L;

    /** 安装的包数量 */
    private int mInstallPkgNum = 0;

    /** 自检 */
    // 缓存清理完毕
    private Boolean bCacheFinish = false;
    // 垃圾清理完毕
    private Boolean bGarbageFinish = false;
    // 内存清理完毕
    private Boolean bMemoryGarbagerFinish = false;




    /**
     * Created as a field when the activity is built, so messages are handled on that thread's
     * looper. The three finish cases each fill their bar, set their flag and call
     * cleanStatusCheck.
     */
    private Handler handler =new Handler(){
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case MSG_TYPE_CACHE_GET_FINISH:
                {
                    TextView tvCache = (TextView)(findViewById(R.id.tv_cache_pkg_name));
                    tvCache.setText(getResources().getString(R.string.str_clean_complete_hint) + " "
                                    + CleanUtils.getFormatSize(mFreeCache));

                    WaterWaveProgress rpbCache = (WaterWaveProgress)findViewById(R.id.rpb_cache);
                    // Fills the bar to its maximum whatever count was reached, so it shows as
                    // complete.
                    rpbCache.setProgress(rpbCache.getMaxProgress());

                    bCacheFinish = true;

                    cleanStatusCheck();
                    break;
                }
                case MSG_TYPE_CACHE_REFRESH:
                {
                    FreeStorageInfo fsi = (FreeStorageInfo)msg.obj;
                    refreshCache(fsi);
                    break;
                }
                case MSG_TYPE_GARBAGE_SEARCH_REFRESH:
                {
                    // A search step only updates the caption; bytes are counted later, when each
                    // file is actually freed.
                    FreeStorageInfo fsi = (FreeStorageInfo)msg.obj;
                    TextView tvCaption = (TextView)(findViewById(R.id.tv_garbage_pkg_name));
                    tvCaption.setText(fsi.FileName);

                    break;
                }
                case MSG_TYPE_GARBAGE_FREE_REFRESH:
                {
                    FileInfo fsi = (FileInfo)msg.obj;
                    refreshFreeGarbageView(fsi);
                    break;
                }
                case MSG_TYPE_GARBAGE_FREE_FINISH:
                {
                    TextView tvGarbage = (TextView)(findViewById(R.id.tv_garbage_pkg_name));
                    tvGarbage.setText(getResources().getString(R.string.str_clean_complete_hint) + " "
                            + CleanUtils.getFormatSize(mFreeGarbage));

                    WaterWaveProgress rpbGarbage = (WaterWaveProgress)findViewById(R.id.rpb_garbage);
                    rpbGarbage.setProgress(rpbGarbage.getMaxProgress());

                    bGarbageFinish = true;

                    cleanStatusCheck();

                    break;
                }
                case MSG_TYPE_MEMORY_REFRESH:
                    MemoryFreeInfo mi = (MemoryFreeInfo)msg.obj;
                    refreshMemory(mi);
                    break;
                case MSG_TYPE_MEMORY_FREE_FINISH:
                {
                    TextView tvMemory = (TextView)(findViewById(R.id.tv_memory_pkg_name));
                    tvMemory.setText(getResources().getString(R.string.str_clean_complete_hint) + " "
                            + CleanUtils.getFormatSize(mFreeSysMemory));

                    WaterWaveProgress rpbMemory = (WaterWaveProgress)findViewById(R.id.rpb_memory);
                    rpbMemory.setProgress(rpbMemory.getMaxProgress());

                    bMemoryGarbagerFinish = true;

                    cleanStatusCheck();

                    break;
                }
                default:
                    break;
            }
        };
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cleantv);

        mCleanTVController = (CleanTVController) ((AssistantApplication) getApplication())
                .getController(CleanTVController.class);

        initView();
        initData();
    }

    private void initView() {

        mCleanAnimateView = (CleanAnimateView) findViewById(R.id.iv_animate);
        mCleanAnimateView.startAnimate();

    }

    private void initData() {

        // GarbageManager's searches compare against the snapshot taken here, and the flags reset
        // here, so this comes before the controller calls.
        GarbageManager.getInstance().startInit(this);

        // ----------缓存清理
        // 获取安装的应用程序数量
        mInstallPkgNum = PackageUtils.getAllInstallPkgNum(this);
        WaterWaveProgress rpb = (WaterWaveProgress)findViewById(R.id.rpb_cache);
        // Each cache refresh moves the bar by one package; with no packages the maximum is clamped
        // to 1 so it is never zero.
        rpb.setMaxProgress(mInstallPkgNum<=0?1:mInstallPkgNum);

        mFreeStorageSize = 0L;
        mFreeCache = 0L;
        mFreeSysMemory = 0L;
        mFreeGarbage = 0L;

        TextView tvG = (TextView)findViewById(R.id.tv_garbage_caption);
        // A black shadow keeps the three captions readable over the background.
        tvG.setShadowLayer(3, 3, 3, Color.BLACK);
        TextView tvC = (TextView)findViewById(R.id.tv_cache_caption);
        tvC.setShadowLayer(3, 3, 3, Color.BLACK);
        TextView tvM = (TextView)findViewById(R.id.tv_memory_caption);
        tvM.setShadowLayer(3, 3, 3, Color.BLACK);

        // 获取无用的Apk
        mCleanTVController.getBarbageAPKList(CleanTVActivity.this,handler,new RunnalbeCallBack<List<FileInfo>>(){
            @Override
            public void run() {
                startCleanGarbage();
            }
        });

        // 获取无用的卸载残留应用数据
        mCleanTVController.getBarbageUninstallList(CleanTVActivity.this,handler,new RunnalbeCallBack<List<FileInfo>>(){
            @Override
            public void run() {
                startCleanGarbage();
            }
        });

        // 查询并释放缓存，完成后删除残留的 cache 和 files 目录
        mCleanTVController.queryToatalCacheAndFree(CleanTVActivity.this, handler, new RunnalbeCallBack<List<FileInfo>>() {
            @Override
            public void run() {
                // After the cache job, clears every leftover cache folder and the files folders of
                // packages that are no longer installed.
                GarbageManager.getInstance().deleteCacheAndFilesGarbage(CleanTVActivity.this);
            }
        });

        // ---------内存清理
        mProMemorySize = MemoryManager.getAvailMemory(this);
        mTotalMemoroSize = MemoryManager.getTotalMemory(this);

        // 释放系统无用的内存
        mCleanTVController.freeSystemMemory(CleanTVActivity.this,handler,new RunnalbeCallBack<List<FileInfo>>(){

            @Override
            public void run() {

            }
        });
    }

    /**
     * The animation stops only once all three flags are set, the same condition that lets Back
     * close the screen.
     */
    private void cleanStatusCheck(){
        if(bCacheFinish&&bGarbageFinish&&bMemoryGarbagerFinish){
            mCleanAnimateView.stopAnimate();
        }
    }

    /** 刷新缓存数据 */
    private void refreshCache(FreeStorageInfo fsi){
        TextView tvCaption = (TextView)(findViewById(R.id.tv_cache_pkg_name));
        tvCaption.setText(fsi.FileName);

        // Cache bytes go into both the cache counter and the grand total.
        mFreeStorageSize+=fsi.FreeSize;
        mFreeCache+=fsi.FreeSize;
        mCleanAnimateView.setGarbage(mFreeStorageSize);
        WaterWaveProgress rpb = (WaterWaveProgress)findViewById(R.id.rpb_cache);
        // Moves the bar forward by one for each refreshed package, so the bar counts up to the
        // number of installed packages.
        rpb.setProgress((rpb.getProgress()==0?1:rpb.getProgress()+1));
    }

    /** 刷新内存信息 */
    private void refreshMemory(MemoryFreeInfo mi){
        TextView tvCaption = (TextView)(findViewById(R.id.tv_memory_pkg_name));
        tvCaption.setText(mi.AppName);

        mAfterCleanMemorySize = MemoryManager.getAvailMemory(this);
        // Clamps to the baseline, so a drop in free memory counts as no gain instead of a negative
        // one.
        mAfterCleanMemorySize = mAfterCleanMemorySize<mProMemorySize?mProMemorySize:mAfterCleanMemorySize;

        // Gain as a whole-number percent of total memory; with a baseline of 400 MB, 520 MB now
        // and 2000 MB in total, this gives 120*100/2000 = 6.
        int promote = (int)((mAfterCleanMemorySize - mProMemorySize)*100/mTotalMemoroSize);

        mFreeSysMemory = mAfterCleanMemorySize - mProMemorySize;

        TextView tvPromote = (TextView)(findViewById(R.id.tv_promote));
        tvPromote.setText(String.valueOf(promote)+"%");

        // mMemoryT holds the previous cumulative gain, so this adds only the change since the last
        // refresh; gains of 50 and then 80 MB add 50 and then 30.
        mMemoryT = (mFreeSysMemory-mMemoryT);
        mFreeStorageSize+=mMemoryT;
        mMemoryT = mFreeSysMemory;


        mCleanAnimateView.setGarbage(mFreeStorageSize);

        // 进度条
        WaterWaveProgress rpb = (WaterWaveProgress)findViewById(R.id.rpb_memory);
        // Both the maximum and the position come from the message, and the maximum is clamped to 1
        // when the total is 0 or less.
        rpb.setMaxProgress((mi.AppTotal<=0?1:mi.AppTotal));
        rpb.setProgress(mi.AppIndex);
    }

    /** 开始清理垃圾文件 */
    private void startCleanGarbage(){
        // Whichever search callback runs first returns here without doing anything; a callback
        // that finds both flags set runs the deletion.
        if(GarbageManager.getInstance().ifSearchFinish())
        {
            List<FileInfo> liFiles = GarbageManager.getInstance().getAllFreeList();
            // 进度条
            WaterWaveProgress rpb = (WaterWaveProgress)findViewById(R.id.rpb_garbage);
            // An empty list gives a maximum of 0 and skips the loop, but the finish message is
            // still sent.
            rpb.setMaxProgress(liFiles.size());
            for (FileInfo file : liFiles)
            {
                // Stops deleting once the activity is finishing; the finish message is still
                // posted after the loop.
                if(isFinishing())
                    break;

                android.os.Message msg=new android.os.Message();
                msg.what=MSG_TYPE_GARBAGE_FREE_REFRESH;
                msg.obj = file;
                // Posted before the delete and followed by a 50 ms pause, so the caption and
                // totals show each file's recorded size one at a time.
                handler.sendMessage(msg);

                try
                {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 删除文件
                FileUtils.deleteDir(new File(file.path));
            }

            handler.sendEmptyMessage(MSG_TYPE_GARBAGE_FREE_FINISH);
        }
    }

    /** 刷新释放垃圾UI */
    private void refreshFreeGarbageView(FileInfo file){
        TextView tvCaption = (TextView)(findViewById(R.id.tv_garbage_pkg_name));
        tvCaption.setText(file.filename);

        // Adds the size recorded during the search, not a size measured after deletion.
        mFreeStorageSize+=file.size;
        mFreeGarbage+=file.size;
        mCleanAnimateView.setGarbage(mFreeStorageSize);
        // 进度条
        WaterWaveProgress rpb = (WaterWaveProgress)findViewById(R.id.rpb_garbage);
        rpb.setProgress((rpb.getProgress()==0?1:rpb.getProgress()+1));
    }

    /**
     * Left empty so Back does nothing through this path; onKeyDown handles the Back key instead.
     */
    @Override
    public void onBackPressed() {
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When all three jobs are done, Back saves the statistics and closes; otherwise it shows
        // the exit dialog. Either way it returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if(bCacheFinish&&bGarbageFinish&&bMemoryGarbagerFinish){
                updateCleanInform();
                finish();


            }else{
                CustomDialog.showCleanExitDialog(this);
            }


            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Adds this session's mFreeStorageSize to the stored total, where a missing value counts as 0,
     * so a stored "1000" plus 500 freed bytes becomes "1500". It also stores the current time in
     * milliseconds, both saved as decimal strings.
     */
    public void updateCleanInform(){
        SharedPreferencesHelper sph=SharedPreferencesHelper.getInstence(getApplicationContext());
        String sCleanGarbageSize= sph.getStringValue("clean_garbage_size");

        long lCleanGarbageSize=StringUtils.isEmpty(sCleanGarbageSize)?0:Long.valueOf(sCleanGarbageSize);
        lCleanGarbageSize+=mFreeStorageSize;


        sph.setStringValue("clean_garbage_size", String.valueOf(lCleanGarbageSize));
        sph.setStringValue("clean_garbage_time",String.valueOf(System.currentTimeMillis()));

    }
}
