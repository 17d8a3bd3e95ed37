/*
 * Carries one step of the background-process release, the app name, its position and the total,
 * for the activity's progress bar.
 */
package com.zalvono.tvassistant.cleantv.model;

/**
 * 后台进程释放过程中的信息
 */
public class MemoryFreeInfo {

    /** APP名称 */
    public String AppName;

    public int AppIndex;

    public int AppTotal;

    public MemoryFreeInfo(String appname, int index, int total){
        this.AppName = appname;
        this.AppIndex = index;
        this.AppTotal = total;
    }


}
