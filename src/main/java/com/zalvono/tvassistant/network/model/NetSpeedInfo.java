/*
 * Carries one speed-test report: the sample speed, its 1-based number (0 for the final average),
 * and the sample total.
 */
package com.zalvono.tvassistant.network.model;

public class NetSpeedInfo {
	public int curTimes;
	public int totalTimes;
	public float curSpeed;
	
	public NetSpeedInfo(float speed,int times,int total){
		this.curSpeed = speed;
		this.curTimes = times;
		this.totalTimes = total;
	}
}
