/*
 * Launches the app with chosen packages installed and prints the visible screen as plain text, one
 * line per shown view. Its install method puts user apps into the Robolectric package manager, and
 * the other tests call it to set up apps for both panels and for ListActivity.
 */
package com.elbero.cheatengine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in Robolectric, its host here: mvn -q test -Dtest=Start [-Dapps=a,b,c]. It
 * installs the named packages as user apps, launches MainActivity and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Entries are trimmed, and blank ones, such as from a trailing comma, are skipped.
        String apps = System.getProperty("apps", "");
        for (String app : apps.split(",")) {
            if (!app.trim().isEmpty()) {
                install(app.trim());
            }
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity.findViewById(android.R.id.content));
    }

    /**
     * Installs a user app that holds the push-message permission, as the apps that
     * WorkHibernation.setFirstTime picks do.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        // nonLocalizedLabel makes the package name the app's label, which the apps panel and
        // ListActivity show.
        info.applicationInfo.nonLocalizedLabel = packageName;
        info.requestedPermissions = new String[] {"com.google.android.c2dm.permission.RECEIVE"};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        // Each app gets a plain gray icon so the apps panel has one to draw.
        shadowOf(pm).setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
    }

    /**
     * Walks the view tree depth first and stops at hidden views, so their children are never
     * printed. A check box prints as [x] or [ ] with its text, a text view with text prints that
     * text, an image button prints its drawable's resource name in parentheses, and any other
     * group prints its children in order; empty text views print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CheckBox is tested first because it is also a TextView, and the next branch would print
        // it without its state.
        if (view instanceof CheckBox) {
            CheckBox box = (CheckBox) view;
            System.out.println("[" + (box.isChecked() ? "x" : " ") + "] " + box.getText());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            int id = shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId();
            System.out.println("(" + view.getResources().getResourceEntryName(id) + ")");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
