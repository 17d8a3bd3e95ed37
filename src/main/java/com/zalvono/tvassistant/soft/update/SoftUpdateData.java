/*
 * A plain holder for the fields of one offered release, filled by the update check and read by the
 * dialog and download steps.
 */
package com.zalvono.tvassistant.soft.update;

/**
 * A release offered by the update check.
 */
public class SoftUpdateData {
	public String versionName;
	public int apkbytes;
	public String versionDesc;
	public String download;
	/** 1: the release must be installed. */
	public int isForceUpdate;
}
