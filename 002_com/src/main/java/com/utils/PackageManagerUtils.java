/*
 * Queries the package manager. The two lookup methods refresh a shared static list of installed
 * package names, then scan it case-insensitively. Version name and code are read from this app's
 * own package info, where a lookup failure is rethrown as a RuntimeException. isApplicationRunning
 * checks recent tasks instead of the installed list.
 */
package com.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageManagerUtils {

	private static final String TAG = PackageManagerUtils.class.getSimpleName();

	private PackageManagerUtils() {
	}

	/**
	 * Shared by every lookup and cleared at the start of each refresh. The list handed out by
	 * getInstalledApplicaitonNames is this same object, so a later call changes what earlier
	 * callers hold.
	 */
	private static ArrayList<String> applicationNames = new ArrayList<String>();

	public static String getApplicatinPackageName(Context act, String packgeName) {

		getInstalledApplicaitonNames(act);

		if (applicationNames.size() != 0) {
			for (int indicator = 0; indicator < applicationNames.size(); indicator++) {
				// Matching ignores case, but the name comes back as the system stores it, so
				// "Com.Sample.App" returns "com.sample.app".
				if (packgeName.equalsIgnoreCase(applicationNames.get(indicator))) {
					return applicationNames.get(indicator);
				}
			}
			return null;
		}

		return null;

	}

	public static List<String> getInstalledApplicaitonNames(Context act) {

		List<PackageInfo> pkgs = act.getPackageManager().getInstalledPackages(0);

		applicationNames.clear();

		for (int indicator = 0; indicator < pkgs.size(); indicator++) {
			applicationNames.add(pkgs.get(indicator).packageName);
		}

		// With no packages found, this returns null rather than an empty list.
		if (applicationNames.size() == 0) {
			return null;
		} else {
			return applicationNames;
		}

	}

	/**
	 * check whether application is installed with a application package name
	 * 
	 * @param act
	 *            context
	 * @param applicationPackageName
	 *            package name
	 * @return return true : if the application is installed; false : not
	 *         installed
	 */
	public static boolean isApplicationInstalled(Context act,
			String applicationPackageName) {

		getInstalledApplicaitonNames(act);

		if (applicationNames.size() != 0) {
			for (int indicator = 0; indicator < applicationNames.size(); indicator++) {
				if (applicationPackageName
						.equalsIgnoreCase(applicationNames.get(indicator))) {
					return true;
				}
			}
			return false;
		}

		return false;
	}

	public static String getAppVersionName(Context act) {
		try {
			PackageInfo packageInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
			String version = packageInfo.versionName;
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			// The app is looking up its own package name, which it expects to be installed, so a
			// failure becomes an unchecked exception.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public static int getAppVersionCode(Context act) {
		try {
			PackageInfo packageInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
			int version = packageInfo.versionCode;
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public static boolean isApplicationRunning(Context act, String applicationPackage) {
		ActivityManager manager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the 10 most recent tasks are checked. A match is a task whose base activity belongs
		// to the given package.
		List<ActivityManager.RunningTaskInfo> services = manager.getRunningTasks(10);

		for (ActivityManager.RunningTaskInfo task : services) {
			// Each inspected task's base activity is logged before the package comparison.
			PopupUtils.showDebugLog(TAG, "base activity :" + task.baseActivity.getClassName());
			if (task.baseActivity.getPackageName().equals(applicationPackage)) {
				return true;
			}
		}
		return false;
	}

}
