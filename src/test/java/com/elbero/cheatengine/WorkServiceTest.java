/*
 * Creates WorkService in Robolectric and sends it screen off and screen on broadcasts, then checks
 * the radios, the apps stopped and the CPU governor. Root is given by pointing roottools.device at
 * a temporary folder holding the cpufreq files; the shell reads and writes those files and appends
 * each line it runs to shell.log there, which the tests read back. The property is cleared after
 * each test, so a test that never calls root runs without it.
 */
package com.elbero.cheatengine;

import static com.elbero.cheatengine.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WorkServiceTest {
    /**
     * The first CPU's cpufreq directory, relative to the device folder, where the governor files
     * are kept.
     */
    private static final String CPUFREQ = "sys/devices/system/cpu/cpu0/cpufreq/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;
    private File device;

    @Before
    public void createService() {
        context = RuntimeEnvironment.getApplication();
        // Creating the service registers its receiver for the two screen broadcasts that the tests
        // send.
        Robolectric.buildService(WorkService.class).create();
    }

    @After
    public void dropRoot() {
        System.clearProperty("roottools.device");
    }

    private void screen(String action) {
        context.sendBroadcast(new Intent(action));
        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void root(String available, String current) throws IOException {
        // Each call makes a new folder, so a second call in one test starts with fresh governor
        // files and no shell.log.
        device = folder.newFolder();
        new File(device, CPUFREQ).mkdirs();
        write("scaling_available_governors", available);
        write("scaling_governor", current);
        System.setProperty("roottools.device", device.getPath());
    }

    private void write(String file, String text) throws IOException {
        // Each file gets a trailing newline; read trims it off.
        Files.write(new File(device, CPUFREQ + file).toPath(), (text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private String read(String file) throws IOException {
        File f = new File(device, file);
        // A file that does not exist reads as empty, so an absent shell.log means no shell line
        // ran.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim() : "";
    }

    private String governor() throws IOException {
        return read(CPUFREQ + "scaling_governor");
    }

    private void choose(String app) {
        Start.install(app);
        // Sets both of the app's flags: selector lists it in the apps panel and the bare package
        // flag is its hibernate toggle.
        prefs().edit().putBoolean(app + "selector", true).putBoolean(app, true).commit();
    }

    @Test
    public void chosenRadiosGoOffAtScreenOffAndBackOnAtScreenOn() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        prefs().edit().putBoolean("Swifi", true).putBoolean("Sbt", true).commit();
        wifi.setWifiEnabled(true);
        bt.enable();

        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(BluetoothAdapter.STATE_OFF, bt.getState());

        // Screen on turns back on the radios that screen off turned off.
        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(BluetoothAdapter.STATE_ON, bt.getState());
    }

    @Test
    public void aChosenRadioThatWasOffStaysOff() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        prefs().edit().putBoolean("Swifi", true).commit();
        wifi.setWifiEnabled(false);
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        // Wifi was already off at screen off, so screen on leaves it off.
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void screenOffKillsChosenAppsWithoutRoot() {
        choose("com.example.mail");
        screen(Intent.ACTION_SCREEN_OFF);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without root, the app is killed through ActivityManager's background kill, which the
        // shadow records.
        assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void screenOffForceStopsChosenAppsWithRoot() throws IOException {
        root("ondemand", "ondemand");
        choose("com.example.mail");
        choose("com.example.chat");
        Start.install("com.example.game");
        screen(Intent.ACTION_SCREEN_OFF);
        String log = read("shell.log");
        assertTrue(log.contains("am force-stop com.example.mail"));
        assertTrue(log.contains("am force-stop com.example.chat"));
        // An installed app that was not chosen is never stopped.
        assertFalse(log.contains("com.example.game"));
    }

    @Test
    public void eachScreenOffForceStopsTheNextThreeChosenApps() throws IOException {
        root("ondemand", "ondemand");
        for (String app : new String[] {"mail", "chat", "news", "maps"}) {
            choose("com.example." + app);
        }
        // With four chosen apps, the first screen off stops three and the second reaches the
        // fourth, so the count of distinct stopped apps goes from 3 to 4.
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(3, forceStopped());
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(4, forceStopped());
    }

    private long forceStopped() throws IOException {
        // Counts distinct force-stop lines, so an app stopped again at a later screen off counts
        // once.
        return read("shell.log").lines().filter(line -> line.startsWith("am force-stop")).distinct().count();
    }

    @Test
    public void batteryGovernorAtScreenOffAndTheSavedOneAtScreenOn() throws IOException {
        // With cpuState set, screen off saves the current governor, ondemand, as defaultGovernor
        // and writes powersave from the available list; screen on writes the saved one back.
        root("ondemand userspace powersave", "ondemand");
        prefs().edit().putBoolean("cpuState", true).commit();
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals("ondemand", prefs().getString("defaultGovernor", null));
        assertEquals("powersave", governor());
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals("ondemand", governor());
    }

    @Test
    public void conservativeWinsAndNoKnownGovernorWritesNothing() throws IOException {
        prefs().edit().putBoolean("cpuState", true).commit();
        // Conservative is chosen over powersave when both are available.
        root("powersave conservative", "ondemand");
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals("conservative", governor());

        // The second root call starts a new shell.log, so the check below sees only this screen
        // off: with neither conservative nor powersave available, no echo runs and performance
        // stays.
        root("ondemand performance", "performance");
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals("performance", governor());
        assertFalse(read("shell.log").contains("echo"));
    }

    @Test
    public void withoutCpuStateScreenOffWritesTheSavedGovernor() throws IOException {
        root("ondemand powersave", "performance");
        // Without cpuState, screen off writes defaultGovernor, here replacing performance with
        // ondemand.
        prefs().edit().putString("defaultGovernor", "ondemand").commit();
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals("ondemand", governor());
    }

    @Test
    public void withoutRootNothingIsWritten() throws IOException {
        root("ondemand powersave", "ondemand");
        // The files stay but the property is cleared, so isAccessGiven is false; read still uses
        // the device folder, where the governor stays ondemand and no shell.log appears.
        System.clearProperty("roottools.device");
        prefs().edit().putBoolean("cpuState", true).commit();
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals("ondemand", governor());
        assertEquals("", read("shell.log"));
    }
}
