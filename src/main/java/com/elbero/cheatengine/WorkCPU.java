/*
 * Switches the CPU0 frequency governor through a root shell, either to a battery-saving governor
 * picked from the ones the kernel lists or back to a governor saved in the "prefs" shared
 * preferences. work() is the entry point: on its first run it saves the current governor under
 * defaultGovernor, then reads the cpuState flag to choose between battery() and stock(). Writes go
 * through command(), which queues an echo into sysfs and returns without waiting. Reads go through
 * getGovernors(), which blocks until the shell command ends.
 */
package com.elbero.cheatengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Command;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;

public class WorkCPU {
	private static final String DG = "defaultGovernor";
	
	/**
	 * Matches by substring against the available list. conservative wins whenever present;
	 * otherwise the first hit in the fixed order from wheatley down to powersave is written. If
	 * nothing matches, no write happens. Example: the list "ondemand interactive powersave"
	 * matches nothing before powersave, so powersave is written.
	 */
	public static void battery () {
		String g = getGovs();
		if (!g.contains("conservative")) {
			if (g.contains("wheatley")) {
				command("echo \"wheatley\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
			} else if (g.contains("ondemandx")) {
				command("echo \"ondemandx\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
			} else if (g.contains("smoothass")) {
				command("echo \"smoothass\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
			} else if (g.contains("lagfree")) {
				command("echo \"lagfree\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
			} else if (g.contains("scary")) {
				command("echo \"scary\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
			} else if (g.contains("smartassV2")) {
				command("echo \"smartassV2\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
			} else if (g.contains("powersave")) {
				command("echo \"powersave\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
			}
		} else {
			command("echo \"conservative\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		}
	}
	
	/**
	 * Queues cmd on the shared root shell and returns at once. Completion, output and termination
	 * are only logged, so callers cannot learn whether the write took effect. Shell, timeout and
	 * root-denied failures print a stack trace and are swallowed.
	 */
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

	/**
	 * Blocks the calling thread on a latch until the command completes or is terminated. Any
	 * exception, including an interrupted wait, returns an empty string, which contains no
	 * governor name, so battery() then writes nothing.
	 */
	private static String getGovernors (final String cmd) {
		final StringBuilder out = new StringBuilder();
		final CountDownLatch done = new CountDownLatch(1);
		try {
			RootTools.getShell(true).add(new Command(0, new String[] {cmd}) {

				@Override
				public void commandCompleted(int id, int exitCode) {
					done.countDown();
				}

				@Override
				public void commandOutput(int id, String line) {
					// Puts a newline only between lines, so the output lines "ondemand" and
					// "powersave" give "ondemand\npowersave" with no trailing separator.
					out.append(out.length() > 0 ? "\n" : "").append(line);
				}

				@Override
				public void commandTerminated(int id, String reason) {
					done.countDown();
				}
			});
			// await has no timeout, so this returns only after one of the two callbacks has
			// counted down.
			done.await();
		} catch (IOException | TimeoutException | RootDeniedException | InterruptedException e) {
			e.printStackTrace();
			return "";
		}
		return out.toString();
	}

	public static String currGov () {
		return getGovernors("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
	}

	/**
	 * The governors the root shell lists as available, which battery() matches names against.
	 */
	public static String getGovs () {
		return getGovernors("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors\n");
	}

	public static void stock(Context c) {
		SharedPreferences sp = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// "crash" is the default when nothing has been saved, which is the same marker that work()
		// checks.
		command("echo \"" + sp.getString(DG, "crash") + "\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
	}
	
	public static void work(Context c) {
		SharedPreferences sp = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		Boolean cpuState = sp.getBoolean("cpuState", false);
		// Saving the current governor here, before battery() can change it, is what lets a later
		// stock() put the original back.
		if (sp.getString(DG, "crash").equals("crash")) {
			SharedPreferences.Editor e = sp.edit();
			e.putString(DG, currGov());
			e.commit();
		}
		if (cpuState) {
			battery();
			Log.e("EVENT", "MODIFIED\n");
		} else {
			Log.e("EVENT", "STOCK\n");
			stock(c);
		}
		// Reads the governor back through the same root shell, only for the log.
		Log.e("EVENT", "YOURGOV" + currGov() + "\n");
	}
}
