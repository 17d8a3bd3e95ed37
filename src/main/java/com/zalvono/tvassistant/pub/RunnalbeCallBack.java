/*
 * Runnable carrying one value of type V, set through setV before it runs.
 */
package com.zalvono.tvassistant.pub;

public abstract class RunnalbeCallBack<V> implements Runnable{

	protected V v;
	
	public V getV() {
		return v;
	}

	public void setV(V v) {
		this.v = v;
	}
}
