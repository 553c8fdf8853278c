/*
 * Checks the round trip from the apps panel's settings button to ListActivity and back: a row's
 * check follows the app's selector flag, and MainActivity shows the change after a pause and
 * resume.
 */
package com.elbero.cheatengine;

import static com.elbero.cheatengine.MainActivityTest.apps;
import static com.elbero.cheatengine.MainActivityTest.prefs;
import static com.elbero.cheatengine.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @Test
    public void choosingAnAppThereListsItInTheAppsPanel() {
        Start.install("com.example.mail");
        // The bare package flag is the app's hibernate toggle; it is set so the test can show that
        // the toggle outlives the row being dropped from the panel.
        prefs().edit().putBoolean("com.example.mail", true).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        apps(main.get(), R.id.settings).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), started.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(ListActivity.class, started).setup().get().getListView();
        // Row 0 is checked although only the bare flag was set, because MainActivity's first start
        // picked the installed app and set its selector flag.
        assertTrue(list.isItemChecked(0));

        // The click unchecks the row, so ListActivity clears the selector flag; pause and resume
        // rebuild both panels from prefs.
        shadowOf(list).performItemClick(0);
        main.pause().resume();
        assertEquals(View.GONE, apps(main.get(), R.id.l1).getVisibility());
        assertTrue(prefs().getBoolean("com.example.mail", false));

        shadowOf(list).performItemClick(0);
        main.pause().resume();
        assertEquals(View.VISIBLE, apps(main.get(), R.id.l1).getVisibility());
        // The row shows the package name because Start.install makes it the app's label.
        assertEquals("com.example.mail", text(apps(main.get(), R.id.tv1)));
    }
}
