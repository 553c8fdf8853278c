package com.elbero.cheatengine;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the apps that the hibernate apps panel lists: a checked row sets the app's
 * "<package>selector" flag in "prefs". Its hibernate toggle, the bare package name flag, is left
 * alone.
 */
public class ListActivity extends android.app.ListActivity {

    /**
     * Kept in step with the adapter's labels: index i of both is the same app, so a list position
     * maps to its package.
     */
    private final List<String> packages = new ArrayList<String>();
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("prefs", MODE_PRIVATE);
        PackageManager pm = getPackageManager();
        List<String> labels = new ArrayList<String>();
        // The same user apps that WorkHibernation.setFirstTime chooses from.
        for (ApplicationInfo p : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            // System apps and this app itself are never listed.
            if ((p.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !p.packageName.equals(getPackageName())) {
                packages.add(p.packageName);
                labels.add(pm.getApplicationLabel(p).toString());
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Restores each row's check from its selector flag; an app never chosen starts unchecked.
        for (int i = 0; i < packages.size(); i++) {
            list.setItemChecked(i, sp.getBoolean(packages.get(i) + "selector", false));
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        SharedPreferences.Editor e = sp.edit();
        // The list has already toggled the row when this runs, so isItemChecked gives the new
        // state; commit writes at once, before MainActivity resumes and reads it.
        e.putBoolean(packages.get(position) + "selector", l.isItemChecked(position));
        e.commit();
    }
}
