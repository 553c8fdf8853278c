/*
 * Stops chosen apps a few at a time, rotating through the list on successive calls. setFirstTime()
 * flags each non-system package that has a running service or holds the C2DM receive permission
 * with a "<package>selector" key in "prefs". getApps() returns the installed packages whose plain
 * package-name key and selector key are both true. stop() then kills up to MAX of them per call,
 * starting at the static cursor curr, with "am force-stop" when root access is given and
 * killBackgroundProcesses otherwise.
 */
package com.elbero.cheatengine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class WorkHibernation {

	private static final int MAX = 3;
	/**
	 * Index into the getApps() list where the next stop() resumes. It lives only in memory, so it
	 * starts again at 0 when the process restarts.
	 */
	private static int curr = 0;
	
	private static void command (final String cmd) {
		try {
			RootTools.getShell(true).add(new Command(0, new String[] {cmd}) {

				@Override
				public void commandCompleted(int id, int exitCode) {
					Log.e("EVENT", "sucess" + cmd + "\n");
				}

				@Override
				public void commandOutput(int id, String line) {
					Log.e("EVENT", "output" + line + "\n");
				}

				@Override
				public void commandTerminated(int id, String reason) {
					Log.e("EVENT", "terminated" + reason + "\n");
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (RootDeniedException e) {
			e.printStackTrace();
		}
	}
	
	public static List<String> getApps (Context c) {
		SharedPreferences sp = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		PackageManager pm = c.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		ArrayList<String> mApps = new ArrayList<String>();
		for (ApplicationInfo p:packages) {
			// Both keys must be true; the selector alone, as set by setFirstTime(), is not enough.
			if (sp.getBoolean(p.packageName, false) && sp.getBoolean(p.packageName + "selector", false)) {
				mApps.add(p.packageName);
			}
		}
		return mApps;
	}
	
	/**
	 * True when the package holds the C2DM receive permission.
	 */
	public static boolean hasPermission (final String packageName, PackageManager pm){
		return (pm.checkPermission("com.google.android.c2dm.permission.RECEIVE", packageName 
		) == PackageManager.PERMISSION_GRANTED);
	}

	private static boolean isRunningService(String processName, Context c) {
		ActivityManager manager = (ActivityManager) c
		.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager
		.getRunningServices(500);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.process.equals(processName)) {
			return true;
			}
		}
		return false;
	}
	
	public static void setFirstTime (Context c) {
		PackageManager pm = c.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo p:packages) {
			int sysapp = p.flags & ApplicationInfo.FLAG_SYSTEM;
			// && binds tighter than ||, so the test is (non-system, not this app, has a running
			// service) or (holds the C2DM permission and is non-system). Flags are only ever set
			// to true here, never cleared.
			if (sysapp == 0 && !p.packageName.equals(c.getPackageName()) && isRunningService(p.processName, c)
					||
				hasPermission(p.packageName, pm) && sysapp == 0) {
				SharedPreferences sp = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
				e.putBoolean(p.packageName + "selector", true);
				e.commit();
			}	
		}
	}
	
	public static void stop(Context c) {
		List<String> apps = getApps(c);
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		// Wraps the cursor if the list has shrunk below it. With an empty list, size-1 is -1, so
		// curr becomes 0 and the loop does not run.
		if (curr > apps.size() - 1) { curr = 0; }
		int i = 0;
		for (int count = curr; count < apps.size(); count++) {
			// Root access is checked again for each app, so one batch can mix both ways of
			// stopping.
			if (!RootTools.isAccessGiven()) {
				am.killBackgroundProcesses(apps.get(count));
			} else { command("am force-stop " + apps.get(count)); }
			Log.e("EVENT", "count:" + i + ", i:" + ", size:" + apps.size() + ", curr" + curr + "\n" );
			// On the last app the cursor wraps to 0, and continue ends the loop because count
			// reaches the size. Example: with 5 apps and curr=3, apps 3 and 4 are stopped, and the
			// next call starts at 0.
			if (curr == apps.size() - 1) {
				curr = 0;
				continue;
			}
			curr += 1;
			i += 1;
			// A call stops at most MAX apps; curr then points at the first app of the next batch.
			if (i == MAX) { break; }
		}
	}
}
