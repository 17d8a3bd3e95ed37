package com.zalvono.tvassistant.pub;

/**
 * 回调接口
 * 
 * @param <T>
 *            对象泛型
 */
public interface Callback<T> {

    /**
     * newObj 回调参数
     * 
     * @param newObj
     *            回调参数
     */
    void onCallback(T newObj);
}
