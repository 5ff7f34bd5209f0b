/*
 * Reads optional settings from a file at the root of external storage, so a missing file needs no
 * special case from callers.
 */
package com.syverio.client.core.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

	/**
	 * Reads a properties file from the root of external storage; a missing or unreadable file
	 * gives an empty Properties.
	 */
	public static Properties loadPropertiesFromSdcard(String fileName) {
		Properties properties = new Properties();
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				// An unreadable file is only printed, and keys read before the error can remain in
				// the returned Properties.
				e.printStackTrace();
			}
		}
		return properties;
	}
}
