package com.elbero.cheatengine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The main screen: the percent that the two panels raise, the hibernate settings and hibernate
 * apps panels, and the battery CPU governor choice. Like the panels, it keeps its views static.
 */
public class MainActivity extends Activity {

    /**
     * The ceiling of the percent; both panels full would pass it.
     */
    static final int MAX = 50;
    /**
     * Static so updatePercent needs no activity; it points at the view of the last created
     * MainActivity.
     */
    private static TextView percentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        percentText = (TextView) findViewById(R.id.percent);

        final SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        // firstTimeDone is written only after setFirstTime returns, so a start that fails inside
        // it picks the apps again next time.
        if (!prefs.getBoolean("firstTimeDone", false)) {
            WorkHibernation.setFirstTime(this);
            prefs.edit().putBoolean("firstTimeDone", true).commit();
        }

        CheckBox cpu = (CheckBox) findViewById(R.id.cpu);
        // Restored before the listener is set, so this setChecked writes nothing back.
        cpu.setChecked(prefs.getBoolean("cpuState", false));
        cpu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("cpuState", isChecked).commit();
            }
        });

        // Runs at every create, but a service already running is not created again, so its
        // receiver is registered once.
        startService(new Intent(this, WorkService.class));
    }

    /**
     * Rebuilds both panels, so that a choice made in ListActivity shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup settings = (ViewGroup) findViewById(R.id.settingsPanel);
        // Emptied first so that each resume replaces the panel rather than adding a second copy.
        settings.removeAllViews();
        settings.addView(viewSettings.getSettingsView(inflater, this));
        ViewGroup apps = (ViewGroup) findViewById(R.id.appsPanel);
        apps.removeAllViews();
        apps.addView(viewHibernation.getView(inflater, this));
    }

    static int updatePercent() {
        // The sum of both panels' weights, e.g. 8 and 40 give "48%".
        int percent = viewSettings.opt + viewHibernation.opt;
        percentText.setText(percent + "%");
        return percent;
    }

    static void cannotToggle(Context context) {
        Toast.makeText(context, R.string.limit_reached, Toast.LENGTH_SHORT).show();
    }
}
