/*
 * Holds the most recent release data in a static field that each call to set replaces.
 */
package com.zalvono.tvassistant.soft.update;

/**
 * Keeps the last release found by the update check.
 */
public class SoftUpdataSession {
	private static SoftUpdateData sData;

	public static void setSoftUpdateData(SoftUpdateData data) {
		sData = data;
	}
}
