package com.zalvono.tvassistant.pub.controller;

/**
 * 进度刷新事件
 * 
 */
public interface IProgressListener {

    /**
     * 进度发生改变后调用,具体实现请见具体实现类代码.
     * 
     * @param pProgress
     *            进度.
     */
    void onProgressChanged(int pProgress);

}
