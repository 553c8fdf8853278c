/*
 * Turns wifi, Bluetooth, mobile data and master sync off when the screen goes off and back on
 * afterwards. "prefs" holds both the user's options (Swifi, Sbt, Sdata, Ssync) and the state each
 * setting had before screen-off (wifi, bt, data, sync). screenOff() must run before screenOn():
 * without the saved states, screenOn() reads false and restores nothing. Mobile data is read and
 * written through reflection on ConnectivityManager and its internal mService object, and
 * reflection failures are printed and ignored.
 */
package com.elbero.cheatengine;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WorkSettings {
	/**
	 * Fallback used when dataEnabled()'s reflection throws. It looks up a public
	 * getMobileDataEnabled through getMethod, where the null argument arrays mean no parameters. A
	 * failed lookup or call leaves the result false.
	 */
	private static boolean alternativeDataEnabled(Context c) {
		boolean mobileDataEnabled = false; // Assume disabled
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class<?> cmClass = cm.getClass();
		Class<?>[] argClasses = null;
		Object[] argObjects = null;
		Method method;
		try {
			method = cmClass.getMethod("getMobileDataEnabled", argClasses);
			mobileDataEnabled = (Boolean) method.invoke(cm, argObjects);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return mobileDataEnabled;
	}

	/**
	 * Returns false on a device with no adapter and for every state other than STATE_ON, including
	 * the turning-on and turning-off states.
	 */
	public static boolean btEnabled () {
		boolean bt = false;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
				bt = true;
			}
		}
		return bt;
	}

	public static boolean dataEnabled(Context c) {
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Reflection to call hidden method getMobileDataEnabled
			Class<?> conmanClass = Class.forName(cm.getClass().getName());
			// getDeclaredMethod plus setAccessible lets a non-public method on the concrete class
			// be called. Any exception hands over to alternativeDataEnabled().
			Method mMdE = conmanClass
					.getDeclaredMethod("getMobileDataEnabled");
			mMdE.setAccessible(true);
			ret = (Boolean) mMdE.invoke(cm);
		} catch (Exception e) {
			ret = alternativeDataEnabled(c);
		}
		return ret;
	}
	
	@SuppressWarnings("deprecation")
	public static void enableBt(boolean enable) {
		Log.e("EVENT", "bt:" + enable + "\n" );
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (!enable) {
				mBluetoothAdapter.disable();
			} else {
				mBluetoothAdapter.enable();
			}
		}
	}
	
	public static void enableData(Context c, boolean enable) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		Log.e("EVENT", "data:" + enable + "\n" );
		try {
			// Reaches past the manager to its mService field and calls
			// setMobileDataEnabled(boolean) on that object. Any reflection failure is printed, and
			// the method returns without another attempt.
			Field csf = Class.forName(cm.getClass().getName()).getDeclaredField("mService"); 
			csf.setAccessible(true);
			Object cs = csf.get(cm);
			Method mDE = Class.forName(cs.getClass().getName())
					.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			mDE.setAccessible(true);
			mDE.invoke(cs, enable);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public static void enableSync(boolean enable) {
		Log.e("EVENT", "sync:" + enable + "\n" );
		// Master sync is one device-wide switch covering every account and provider, so no Context
		// is needed.
		ContentResolver.setMasterSyncAutomatically(enable);
	}

	public static void enableWifi(Context c, boolean enable) {
		Log.e("EVENT", "wifi:" + enable + "\n" );
		WifiManager wifiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
		if (enable) {
			wifiManager.setWifiEnabled(true);
		} else {
			wifiManager.setWifiEnabled(false);
		}
	}
	
	/**
	 * Each option set (Swifi, Sbt, Sdata, Ssync) is handled. A radio that is already off records
	 * false, so screenOn won't switch it on.
	 */
	public static void screenOff(Context c) {
		SharedPreferences sp = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Example: if Swifi is set and wifi is on, wifi=true is stored and wifi is turned off, so
		// screenOn() later finds both keys true. Options that are not set leave their state keys
		// untouched.
		if (sp.getBoolean("Swifi", false)) {
			if (wifiEnabled(c)) {
				e.putBoolean("wifi", true);
				enableWifi(c, false);
			} else {
				e.putBoolean("wifi", false);
			}
		}
		if (sp.getBoolean("Sbt", false)) {
			if (btEnabled()) {
				e.putBoolean("bt", true);
				enableBt(false);
			} else {
				e.putBoolean("bt", false);
			}
		}
		if (sp.getBoolean("Sdata", false)) {
			if (dataEnabled(c)) {
				e.putBoolean("data", true);
				enableData(c, false);
			} else {
				e.putBoolean("data", false);
			}
		}
		if (sp.getBoolean("Ssync", false)) {
			if (syncEnabled(c)) {
				e.putBoolean("sync", true);
				enableSync(false);
			} else {
				e.putBoolean("sync", false);
			}
		}
		// A single commit stores all the recorded states after the radios have been asked to
		// change.
		e.commit();
	}
	
	/**
	 * Each setting is restored only if it was on at screen-off and its option is still set.
	 */
	public static void screenOn(Context c) {
		SharedPreferences sp = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// Checking the option again means a state left over from an earlier screen-off is ignored
		// once the user has cleared that option.
		if (sp.getBoolean("wifi", false) && sp.getBoolean("Swifi", false)) {
			enableWifi(c, true);
		}
		if (sp.getBoolean("bt", false) && sp.getBoolean("Sbt", false)) {
			enableBt(true);
		}
		if (sp.getBoolean("data", false) && sp.getBoolean("Sdata", false)) {
			enableData(c, true);
		}
		if (sp.getBoolean("sync", false) && sp.getBoolean("Ssync", false)) {
			enableSync(true);
		}
	}

	public static boolean syncEnabled (Context c) {
		// Reads the same device-wide switch that enableSync() writes; the Context is not used.
		return ContentResolver.getMasterSyncAutomatically();
	}

	public static boolean wifiEnabled (Context c) {
		WifiManager wifiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
}
