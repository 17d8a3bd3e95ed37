package com.zalvono.tvassistant.pub.controller;

/**
 * 进度通知回调接口
 * 
 * @param <T>
 *            回调参数
 */
public interface ProgressCallable<T> {
    /**
     * 
     * 传入进度回调监听器,可以带进度信息返回
     * 
     * @param pProgressListener
     *            进度通知回调监听器
     * @return 返回值
     */
    T call(IProgressListener pProgressListener);
}
