/*
 * Builds the hibernate settings panel: four image buttons that toggle stored boolean preferences,
 * plus a header and an expandable description line. Each button click asks checkMaximum whether
 * turning a setting on is allowed, flips that preference, and then calls update. update redraws
 * every icon and recomputes opt from the number of enabled settings. The views and preferences are
 * held in static fields, so the listeners and update act on the most recently built panel.
 * getSettingsView must run before update or checkMaximum can be reached.
 */
package com.elbero.cheatengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class viewSettings {

    private boolean isToggle;
    private static boolean isVisible;
    private RelativeLayout textViewWrap;
    private static TextView toggleText, headerText, dataText;
    private static ListViewHolder holder;
    private static ImageButton wifiButton, btButton,syncButton,dataButton;
    /**
     * Scaled share of enabled settings, from 0 to 33; only update sets it.
     */
    public static int opt;
    private static SharedPreferences prefs;

    public static View getSettingsView(LayoutInflater inflater, final Context context) {

        // Kept in a static field so the click listeners and update read the same preferences file.
        prefs = context.getSharedPreferences("prefs", context.MODE_PRIVATE);
        View buttonView = inflater.inflate(R.layout.button_settings, null);

        wifiButton = (ImageButton) buttonView.findViewById(R.id.b1);
        btButton = (ImageButton) buttonView.findViewById(R.id.b2);
        dataButton = (ImageButton) buttonView.findViewById(R.id.b3);
        syncButton = (ImageButton) buttonView.findViewById(R.id.b4);

        headerText = (TextView) buttonView.findViewById(R.id.header);
        headerText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf"));
        headerText.setText("HIBERNATE SETTINGS");


        dataText = (TextView) buttonView.findViewById(R.id.data);
        // On API 21 and above the data button and its label are hidden, but update still reads
        // Sdata and counts it, so a stored true keeps adding to opt.
        if (Build.VERSION.SDK_INT >= 21) {
            dataButton.setVisibility(View.GONE);
            dataText.setVisibility(View.GONE);
        }


        wifiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkMaximum gets the value from before the flip, so turning a setting off is
                // never blocked; only turning it on can be refused.
                if (!checkMaximum(prefs.getBoolean("Swifi", false), context)) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("Swifi", !prefs.getBoolean("Swifi", false));
                    // commit writes before it returns, so the update call below reads the flipped
                    // value.
                    edit.commit();
                    update(prefs, context);
                }
            }
        });

        // The Bluetooth, data and sync listeners repeat the Wi-Fi check, flip and redraw sequence
        // with the keys Sbt, Sdata and Ssync.
        btButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkMaximum(prefs.getBoolean("Sbt", false), context)) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("Sbt", !prefs.getBoolean("Sbt", false));
                    edit.commit();
                    update(prefs, context);
                }
            }
        });

        dataButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkMaximum(prefs.getBoolean("Sdata", false), context)) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("Sdata", !prefs.getBoolean("Sdata", false));
                    edit.commit();
                    update(prefs, context);
                }
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkMaximum(prefs.getBoolean("Ssync", false), context)) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("Ssync", !prefs.getBoolean("Ssync", false));
                    edit.commit();
                    update(prefs, context);
                }
            }
        });


        RelativeLayout rl = (RelativeLayout) buttonView.findViewById(R.id.rl);
        toggleText = (TextView) buttonView.findViewById(R.id.tt);

        holder = new ListViewHolder(toggleText);
        holder.setViewWrap(rl);

        // The array must hold at least nine entries, and entry 8 must be at least 17 characters
        // long; otherwise the index or the substring call throws.
        String[] array = context.getResources().getStringArray(R.array.array);

        // The collapsed state shows only the first 17 characters of entry 8 at normal size, next
        // to the down arrow.
        SpannableString span1 = new SpannableString(array[8].substring(0, 17));
        span1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);

        holder.getTextView().setText(span1);
        toggleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
        isVisible = false;

        // Each tap switches between the 17-character preview and the full entry, swaps the arrow
        // icon and flips isVisible.
        toggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each rebuild of the view starts collapsed, with isVisible false.
                if (isVisible) {

                    String[] array = context.getResources().getStringArray(R.array.array);
                    SpannableString span1 = new SpannableString(array[8].substring(0, 17));
                    span1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                    toggleText.setText(span1);
                    toggleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
                    isVisible = false;
                } else {

                    String[] array = context.getResources().getStringArray(R.array.array);
                    // In the expanded state the full entry is shown. Size and italic spans are
                    // added only when the device's display language, named in English, matches one
                    // of the six cases; any other language gets plain text.
                    SpannableString span1 = new SpannableString(array[8]);
                    // Each language has its own fixed offsets, and every offset must lie within
                    // that language's string or setSpan throws.
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("english")) {
                        span1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        span1.setSpan(new RelativeSizeSpan(0.93f), 18, 135, 0);
                        span1.setSpan(new RelativeSizeSpan(0.87f), 135, span1.length() - 1, 0);
                        span1.setSpan(new StyleSpan(Typeface.ITALIC), 135, span1.length() - 1, 0);
                    }
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("portuguese")) {
                        span1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        span1.setSpan(new RelativeSizeSpan(0.93f), 18, 125, 0);
                        span1.setSpan(new RelativeSizeSpan(0.87f), 126, span1.length() - 1, 0);
                        span1.setSpan(new StyleSpan(Typeface.ITALIC), 161, span1.length() - 1, 0);
                    }
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("italian")) {
                        span1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        span1.setSpan(new RelativeSizeSpan(0.93f), 18, 152, 0);
                        span1.setSpan(new RelativeSizeSpan(0.87f), 152, span1.length() - 1, 0);
                        span1.setSpan(new StyleSpan(Typeface.ITALIC), 152, span1.length() - 1, 0);
                    }
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("spanish")) {
                        span1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        span1.setSpan(new RelativeSizeSpan(0.93f), 18, 139, 0);
                        span1.setSpan(new RelativeSizeSpan(0.87f), 140, span1.length() - 1, 0);
                        span1.setSpan(new StyleSpan(Typeface.ITALIC), 140, span1.length() - 1, 0);
                    }
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("Russian")) {
                        span1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        span1.setSpan(new RelativeSizeSpan(0.93f), 18, 160, 0);
                        span1.setSpan(new RelativeSizeSpan(0.87f), 161, span1.length() - 1, 0);
                        span1.setSpan(new StyleSpan(Typeface.ITALIC), 161, span1.length() - 1, 0);
                    }
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("german")) {
                        span1.setSpan(new RelativeSizeSpan(1f), 0, 20, 0);
                        span1.setSpan(new RelativeSizeSpan(0.93f), 21, 147, 0);
                        span1.setSpan(new RelativeSizeSpan(0.87f), 148, span1.length() - 1, 0);
                        span1.setSpan(new StyleSpan(Typeface.ITALIC), 148, span1.length() - 1, 0);
                    }

                    toggleText.setText(span1);
                    toggleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up, 0, 0, 0);
                    isVisible = true;

                }
            }
        });
        // Draws the icons from the stored preferences and sets opt before the view is returned.
        update(prefs,context);
        return buttonView;
    }

    /**
     * Sets each icon to its on or off drawable, counting enabled settings in count and disabled
     * ones in countTotal, so the two always sum to 4.
     */
    private static void update(SharedPreferences prefs,Context context) {

        // Floats keep the division below fractional; with ints it would give 0 unless all four
        // settings were on.
        float count = 0;
        float countTotal = 0;

        if (prefs.getBoolean("Swifi", false)) {
            wifiButton.setImageResource(R.drawable.wifi_on);
            count++;
        } else {
            wifiButton.setImageResource(R.drawable.wifi_off);
            countTotal++;
        }

        if (prefs.getBoolean("Sbt", false)) {
            btButton.setImageResource(R.drawable.bt_on);
            count++;
        } else {
            btButton.setImageResource(R.drawable.bt_off);
            countTotal++;
        }

        if (prefs.getBoolean("Sdata", false)) {
            dataButton.setImageResource(R.drawable.data_on);
            count++;
        } else {
            dataButton.setImageResource(R.drawable.data_off);
            countTotal++;
        }

        if (prefs.getBoolean("Ssync", false)) {
            syncButton.setImageResource(R.drawable.sync_on);
            count++;
        } else {
            syncButton.setImageResource(R.drawable.sync_off);
            countTotal++;
        }

        // The cast truncates, so 1 enabled gives 33 * 0.25 = 8.25, which becomes 8; 2 gives 16, 3
        // gives 24, 4 gives 33 and 0 gives 0. updatePercent is called after opt is assigned.
        opt = (int) (33 * (count / (countTotal + count)));
        MainActivity.updatePercent();

    }

    /**
     * Returns true, after calling MainActivity.cannotToggle, only when p is false and
     * MainActivity.updatePercent() plus 8 exceeds MainActivity.MAX; p being false means the
     * setting would be turned on. Otherwise it returns false, and the caller flips the preference.
     */
    private static boolean checkMaximum(boolean p, Context context) {
        if (!p && (MainActivity.updatePercent()+8 > MainActivity.MAX)) {

            //toggling not authorized because limit reached
            MainActivity.cannotToggle(context);
            return true;
        } else {

            return false;
        }
    }
}
