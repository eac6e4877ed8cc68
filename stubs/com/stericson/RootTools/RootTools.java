/*
 * Small replacement for the RootTools library (com.stericson.RootTools), which is not served by
 * any registry; only what GaUtil calls. It looks for an su binary in Android's system folders and
 * asks that su whether it runs a command as uid 0.
 */
package com.stericson.RootTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class RootTools {
	public static boolean debugMode = false;

	static final String[] SU_FOLDERS = {
		"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
		"/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"
	};

	/** The su binary found in Android's system folders, or null. */
	public static String findSu() {
		for (String folder : SU_FOLDERS) {
			File su = new File(folder, "su");
			if (su.exists()) return su.getPath();
		}
		return null;
	}

	public static boolean isRootAvailable() {
		return findSu() != null;
	}

	/** Whether the su found runs a command as uid 0. */
	public static boolean isAccessGiven() {
		String su = findSu();
		if (su == null) return false;
		try {
			Process process = new ProcessBuilder(su, "-c", "id").redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = out.readLine();
			if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroy();
			return line != null && line.contains("uid=0");
		} catch (Exception e) {
			if (debugMode) e.printStackTrace();
			return false;
		}
	}
}
