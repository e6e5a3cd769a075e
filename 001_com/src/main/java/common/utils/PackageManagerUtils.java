/*
 * Copies installed package names into one shared static list, answers case-insensitive lookups
 * against it, reads this app's version name and code, and checks recent running tasks for a
 * package. Each lookup first calls getInstalledApplicaitonNames, which clears and refills the
 * shared list. Each answer therefore reflects the packages installed at call time, and every
 * caller works on the same list.
 */
package common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageManagerUtils {
    private final static String TAG = PackageManagerUtils.class.getSimpleName();

	private PackageManagerUtils(){}

	/**
	 * getInstalledApplicaitonNames returns this very list, so a caller holding it sees each later
	 * refresh.
	 */
	private static ArrayList<String> applicationNames = new ArrayList<String>();

	/**
	 * Refreshes the list, then returns the stored spelling of the first name equal to packgeName
	 * ignoring case. Returns null when nothing matches or nothing is installed.
	 */
	public static String getApplicatinPackageName(Context context,
			String packgeName) {

		getInstalledApplicaitonNames(context);
		if (PackageManagerUtils.applicationNames.size() != 0) {
			for (int i = 0; i < PackageManagerUtils.applicationNames.size(); i++) {
				if (packgeName
						.equalsIgnoreCase(PackageManagerUtils.applicationNames
								.get(i))) {
					return PackageManagerUtils.applicationNames.get(i);
				}
			}
			return null;
		}
		return null;
	}

	public static List<String> getInstalledApplicaitonNames(Context context) {
		final PackageManager pm = context.getPackageManager();
		List<PackageInfo> pkgs = pm.getInstalledPackages(0);
		PackageManagerUtils.applicationNames.clear();
		for (int i = 0; i < pkgs.size(); i++) {
			PackageManagerUtils.applicationNames.add(pkgs.get(i).packageName);
		}
		// An empty result is returned as null, not as the empty list.
		if (PackageManagerUtils.applicationNames.size() == 0) {
			return null;
		} else {
			return PackageManagerUtils.applicationNames;
		}
	}

	public static boolean isApplicationInstalled(Context context,
			String applicationPackageName) {
		// Uses the same refresh and case-insensitive scan as getApplicatinPackageName but answers
		// true or false.
		getInstalledApplicaitonNames(context);
		if (PackageManagerUtils.applicationNames.size() != 0) {
			for (int i = 0; i < PackageManagerUtils.applicationNames.size(); i++) {
				if (applicationPackageName
						.equalsIgnoreCase(PackageManagerUtils.applicationNames
								.get(i))) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * get application version String like 2.0.0
	 */
	public static String getAppVersionName(Context context) {
        try {
                PackageInfo packageInfo = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0);
                return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
                // A missing entry for this app's own package becomes an unchecked
                // RuntimeException, so callers need no checked handler.
                throw new RuntimeException("Could not get package name: " + e);
        }
	}

	/**
	 * get application version code
	 */
	public static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	
	/**
	 * check application is running or not
	 */
	public static boolean isApplicationRunning(Context context, String applicationPackage){
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only up to 10 running tasks are looked at. Package names are compared exactly, so case
		// matters, unlike in the lookups above. Each task's base activity class is written to the
		// debug log.
		final List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(10);
		
		boolean isRunning = false;
		for(ActivityManager.RunningTaskInfo taskInfo : taskInfos){
			PopupUtils.showDebugLog(TAG, "base activity :"+taskInfo.baseActivity.getClassName());
			// Reports running when any of those tasks has a base activity of the given package.
			if(taskInfo.baseActivity.getPackageName().equals(applicationPackage)){
				return true;
			}
		}
		return isRunning;
	}
	
	

}
