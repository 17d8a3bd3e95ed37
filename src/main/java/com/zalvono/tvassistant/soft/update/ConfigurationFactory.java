/*
 * Hands out the fixed settings the update check uses through one shared instance: the check
 * address, a key string and a number string, all constants.
 */
package com.zalvono.tvassistant.soft.update;

/**
 * The app's update settings.
 */
public class ConfigurationFactory {
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final ConfigurationFactory INSTANCE = new ConfigurationFactory();

	private static final String CLIENT_UPDATE_CHECK_URL = "http://cdn.example/client/update/check";
	private static final String API_PRIVKEY = "";
	private static final String SNUM = "0";

	public static ConfigurationFactory getInstance() {
		return INSTANCE;
	}

	public String getClientUpdateCheckURL() {
		return CLIENT_UPDATE_CHECK_URL;
	}

	public String getApiPrivkey() {
		return API_PRIVKEY;
	}

	public String getSnum() {
		return SNUM;
	}
}
