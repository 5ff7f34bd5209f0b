/*
 * Reads the XG_DEBUG flag from the properties file xg.cfg, which PropertiesUtil loads on the first
 * call and sProperties keeps for later calls.
 */
package com.syverio.client.core.utils;

import java.util.Properties;

public class ConfigUtil {
	private static Properties sProperties;

	private static String CONFIG_FILE = "xg.cfg";
	private static String ENV_KEY_XSJ_DEBUG = "XG_DEBUG";

	public static boolean isEnvDebug() {
		if (sProperties == null) {
			sProperties = PropertiesUtil.loadPropertiesFromSdcard(CONFIG_FILE);
		}
		// A missing key falls back to "false". Boolean.parseBoolean is true only for "true" in any
		// letter case.
		return Boolean.parseBoolean(sProperties.getProperty(
				ENV_KEY_XSJ_DEBUG, Boolean.FALSE.toString()));
	}
}
