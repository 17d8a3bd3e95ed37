/*
 * Finds leftover storage on the device and keeps one shared list of the files whose removal frees
 * space. startInit takes a snapshot of the installed packages (name, version code and version
 * name), then clears the free list and both finish flags. searchGarbageAPK and
 * searchGarbageUninstall each compare what they find against that snapshot, post each candidate's
 * name to the given Handler, add matches to the shared list and set their own finish flag.
 * ifSearchFinish becomes true once both searches have run since startInit, and
 * deleteCacheAndFilesGarbage uses the same snapshot to choose which files folders to clear.
 */
package com.zalvono.tvassistant.cleantv.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.zalvono.tvassistant.cleantv.ui.CleanTVActivity;
import com.zalvono.tvassistant.utils.FileUtils;
import com.zalvono.tvassistant.utils.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 垃圾清理管理器
 *
 */
public class GarbageManager {

    /**
     * Created on the first getInstance call and reused after that, so every caller shares the same
     * free list, snapshot and flags.
     */
    private static GarbageManager mInstance = null;
    /**
     * Files judged reclaimable by either search, appended in the order they were found; startInit
     * clears it.
     */
    private List<FileInfo> mAllFreeList;
    /**
     * Installed-package snapshot; both checks scan it in order, comparing package names exactly.
     */
    private List<PackageInfoExt> mAllPkgList;
    /**
     * Each search sets its own flag when it ends, including when it finds nothing, and
     * ifSearchFinish needs both flags.
     */
    private Boolean mBFinishApk;
    private Boolean mBFinishUninstall;

    public GarbageManager()
    {
        mAllFreeList = new ArrayList<FileInfo>();
        mAllPkgList = new ArrayList<PackageInfoExt>();
    }

    public static GarbageManager getInstance() {
        if (mInstance == null)
            mInstance = new GarbageManager();

        return mInstance;
    }

    /** 初始化一些数据 */
    public void startInit(Context ctx)
    {
        // Rebuilt on every call, so a new clean compares against the packages installed now.
        mAllPkgList.clear();
        List<PackageInfo> listPI = PackageUtils.getAllInstallPkg(ctx);
        for(PackageInfo pi : listPI)
        {
            PackageInfoExt pkgIE = new PackageInfoExt();
            pkgIE.pkgName = pi.packageName;
            pkgIE.pkgVerCode = pi.versionCode;
            pkgIE.pkgVerName = pi.versionName;

            mAllPkgList.add(pkgIE);
        }

        // Resetting both flags makes ifSearchFinish false until both searches run again.
        mAllFreeList.clear();
        mBFinishApk = false;
        mBFinishUninstall = false;
    }

    /** 返回所有可以释放空间的文件 */
    public List<FileInfo> getAllFreeList()
    {
        return mAllFreeList;
    }

    /** 查询是否完成 */
    public Boolean ifSearchFinish()
    {
        return (mBFinishApk&mBFinishUninstall);
    }

    /** 查找垃圾APK */
    public List<FileInfo> searchGarbageAPK(Context ctx, Handler handler)
    {
        // A null or empty list of non-USB storage roots skips scanning, sets the APK flag and
        // returns null.
        List<String> listDP = DiskUtils.getAllstorageWithoutUSB(ctx);
        if(listDP!=null && listDP.size()>0){
            List<FileInfo> listFI = new ArrayList<FileInfo>();
            for(String devpath : listDP)
            {
                File file = new File(devpath);
                if(file!=null&&file.exists())
                {
                    // 扫描
                    CleanUtils.gListApkFile.clear();
                    CleanUtils.searchFile(file,"apk");

                    // searchFile collects into the static CleanUtils.gListApkFile, which is
                    // cleared before each root, so each root's results are copied out here.
                    listFI.addAll(CleanUtils.gListApkFile);
                }
            }

            // 解析找到的APK
            PackageManager pm = ctx.getPackageManager();
            List<FileInfo> listGarbageAPK = new ArrayList<FileInfo>();
            for(FileInfo fi : listFI)
            {
                // Parses the archive without installing it; files that are not valid packages
                // return null and are skipped with no progress message.
                PackageInfo info = pm.getPackageArchiveInfo(fi.path, PackageManager.GET_ACTIVITIES );

                if(info != null)
                {
                    MLog.d("GarbageManager", "analy apk name="+info.packageName+"  size="+fi.size );

                    // Posts the package name and file size as a caption update, then sleeps 30 ms
                    // to pace the updates.
                    FreeStorageInfo fsi = new FreeStorageInfo(info.packageName, fi.size);
                    Message msg=new Message();
                    msg.what=CleanTVActivity.MSG_TYPE_GARBAGE_SEARCH_REFRESH;
                    msg.obj = fsi;
                    handler.sendMessage(msg);


                    try
                    {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if(info!=null)
                    {
                        // An archive is garbage when an installed package of the same name has an
                        // equal or higher version code; installed 12 with archive 10 or 12 counts,
                        // archive 13 is kept.
                        if(isGarbageAPKCheck(info.packageName,info.versionCode))
                        {
                            listGarbageAPK.add(fi);
                            mAllFreeList.add(fi);
                        }
                    }
                }
            }

            mBFinishApk = true;

            return listGarbageAPK;
        }


        mBFinishApk = true;
        return null;
    }

    /** 查找卸载的残留 */
    public List<FileInfo> searchGarbageUninstall(Context ctx,Handler handler){
        // Each entry's filename is compared as a package name, and its path is the folder that the
        // delete step later empties.
        List<FileInfo> listFI  = DiskUtils.getExternalStorageAPK(ctx);

        if(listFI != null)
        {
            List<FileInfo> listRet = new ArrayList<FileInfo>();

            for(FileInfo fi:listFI){
                FreeStorageInfo fsi = new FreeStorageInfo(fi.filename, fi.size);
                Message msg=new Message();
                msg.what=CleanTVActivity.MSG_TYPE_GARBAGE_SEARCH_REFRESH;
                msg.obj = fsi;
                handler.sendMessage(msg);

                try
                {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Keeps only folders whose name matches no installed package, that is, data left
                // behind by apps that are no longer installed.
                if(!ifExistApkInSystemInstallList(fi.filename))
                {
                    listRet.add(fi);
                    mAllFreeList.add(fi);
                }
            }

            mBFinishUninstall = true;

            return listRet;
        }

        mBFinishUninstall = true;

        return null;
    }

    /**
     * True on the first exact, case-sensitive package-name match in the snapshot.
     */
    private Boolean ifExistApkInSystemInstallList(String pkg)
    {
        Boolean b = false;

        for(PackageInfoExt pki : mAllPkgList)
        {
            if(pki.pkgName.equals(pkg))
            {
                b = true;
                break;
            }
        }

        return b;
    }

    /**
     * Checks only the first snapshot entry whose name matches and whose version code is high
     * enough; entries with the same name but a lower version code do not count.
     */
    private Boolean isGarbageAPKCheck(String pkg, int vercode)
    {
        Boolean b = false;

        for(PackageInfoExt pki : mAllPkgList)
        {
            if(pki.pkgName.equals(pkg))
            {
                if(pki.pkgVerCode>=vercode)
                {
                    // 小于等于系统内部的apk都视为垃圾
                    b = true;
                    break;
                }
            }

        }

        return b;
    }

    /** 删除残留的cache和files */
    public void deleteCacheAndFilesGarbage(Context ctx)
    {
        // Clears the cache subfolder of every entry; the files subfolder only where its package is
        // no longer installed, since installed apps keep their data there.
        List<FileInfo> listFI  = DiskUtils.getExternalStorageAPK(ctx);

        // A null list deletes nothing.
        if(listFI != null)
        {
            for(FileInfo fi:listFI){
                FileUtils.deleteChildDir(new File(fi.path+File.separator+"cache"));
                MLog.e("==============remove cache:", fi.path+File.separator+"cache");
                if(!ifExistApkInSystemInstallList(fi.filename))
                {
                    FileUtils.deleteChildDir(new File(fi.path+File.separator+"files"));
                    MLog.e("==============remove file:", fi.path+File.separator+"files");
                }
            }
        }
    }
}
