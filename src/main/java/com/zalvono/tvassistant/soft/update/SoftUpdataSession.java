package com.zalvono.tvassistant.soft.update;

/**
 * Keeps the last release found by the update check.
 */
public class SoftUpdataSession {
	private static SoftUpdateData sData;

	public static void setPersonalCenterData(SoftUpdateData data) {
		sData = data;
	}
}
