/*
 * Launches MainActivity in Robolectric and checks what its two panels, percent text and CPU check
 * box show, and what they write to the "prefs" file. The static helpers below find views inside
 * one panel and read texts and drawable names; ListActivityTest and WorkServiceTest reuse them.
 * Each test launches a fresh activity, but the apps panel's weight lives in a static field, so it
 * is reset to zero before each test.
 */
package com.elbero.cheatengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void clearPanelWeight() {
        // The apps panel keeps its weight in a static field while no app is listed.
        viewHibernation.opt = 0;
    }

    /**
     * Opens the same file that MainActivity and ListActivity use, through the Robolectric
     * application, so values written here are the ones the activity reads.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * Both panels hold views with the same ids, such as header and b1 to b4, so each lookup is
     * scoped to one panel's container.
     */
    static View settings(Activity a, int id) {
        return a.findViewById(R.id.settingsPanel).findViewById(id);
    }

    static View apps(Activity a, int id) {
        return a.findViewById(R.id.appsPanel).findViewById(id);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String percent(Activity a) {
        return text(a.findViewById(R.id.percent));
    }

    /**
     * Gives the resource entry name the button's drawable was made from, such as wifi_on or
     * toggle_off, so a test can tell on from off.
     */
    private static String drawable(View button) {
        int id = shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
        return button.getResources().getResourceEntryName(id);
    }

    private static Activity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void newInstallShowsBothPanelsAtZeroPercentAndStartsTheService() {
        Activity a = launch();
        assertEquals("0%", percent(a));
        assertEquals("HIBERNATE SETTINGS", text(settings(a, R.id.header)));
        assertEquals("HIBERNATE APPS", text(apps(a, R.id.header)));
        assertEquals(WorkService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void toggleOnRaisesThePercentAndShowsItsOnDrawable() {
        Activity a = launch();
        settings(a, R.id.b1).performClick();
        // One wifi toggle adds 8 to the percent.
        assertEquals("8%", percent(a));
        assertEquals("wifi_on", drawable(settings(a, R.id.b1)));
        assertTrue(prefs().getBoolean("Swifi", false));
    }

    @Test
    public void togglesThatWouldPassTheLimitAreRefusedInBothPanels() {
        for (String app : new String[] {"a.one", "a.two", "a.three", "a.four", "a.five"}) {
            Start.install(app);
        }
        Activity a = launch();
        settings(a, R.id.b1).performClick();
        settings(a, R.id.b2).performClick();
        settings(a, R.id.b4).performClick();
        apps(a, R.id.b1).performClick();
        apps(a, R.id.b2).performClick();
        apps(a, R.id.b3).performClick();
        // Three toggles in each panel sum to 48, just below MAX of 50.
        assertEquals("48%", percent(a));

        // A fourth app would pass 50, so the click is refused: the percent stays at 48, the button
        // keeps its off drawable and the limit toast shows.
        apps(a, R.id.b4).performClick();
        assertEquals("48%", percent(a));
        assertEquals("toggle_off", drawable(apps(a, R.id.b4)));
        assertEquals(a.getString(R.string.limit_reached), ShadowToast.getTextOfLatestToast());

        // Turning settings b4 off frees exactly what apps b4 then takes, so the sum stays 48 and
        // turning settings b4 back on is refused; the two refusals make two toasts.
        settings(a, R.id.b4).performClick();
        apps(a, R.id.b4).performClick();
        assertEquals("48%", percent(a));
        settings(a, R.id.b4).performClick();
        assertEquals("48%", percent(a));
        // The refused toggle leaves b4's flag, Ssync, false.
        assertFalse(prefs().getBoolean("Ssync", false));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void cpuCheckBoxWritesCpuState() {
        Activity a = launch();
        ((CheckBox) a.findViewById(R.id.cpu)).performClick();
        assertTrue(prefs().getBoolean("cpuState", false));
        ((CheckBox) a.findViewById(R.id.cpu)).performClick();
        assertFalse(prefs().getBoolean("cpuState", true));
    }

    @Test
    public void onlyTheFirstStartPicksApps() {
        Start.install("com.example.mail");
        launch();
        assertTrue(prefs().getBoolean("com.example.mailselector", false));
        prefs().edit().putBoolean("com.example.mailselector", false).commit();
        // firstTimeDone is set after the first launch, so the second launch skips the picking and
        // keeps the cleared selector flag.
        launch();
        assertFalse(prefs().getBoolean("com.example.mailselector", false));
    }

    @Test
    public void russianSettingsHelpUsesTheRussianOffsets() {
        Locale locale = Locale.getDefault();
        // The default locale is put back in the finally block so later tests keep their language.
        Locale.setDefault(new Locale("ru"));
        try {
            TextView help = (TextView) settings(launch(), R.id.tt);
            help.performClick();
            Spanned text = (Spanned) help.getText();
            int bodyEnd = -1;
            for (RelativeSizeSpan span : text.getSpans(0, text.length(), RelativeSizeSpan.class)) {
                // The span scaled 0.93 marks the help body, and its end is the offset checked
                // after the click on the help text.
                if (span.getSizeChange() == 0.93f) {
                    bodyEnd = text.getSpanEnd(span);
                }
            }
            assertEquals(160, bodyEnd);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
