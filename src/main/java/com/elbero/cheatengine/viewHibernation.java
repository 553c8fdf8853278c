/*
 * Builds a paged panel that lists, four per page, the installed apps whose "<package>selector"
 * preference is true, and lets each one be switched on or off by flipping a boolean preference
 * keyed by its package name. getView loads the app list into the static apky list, binds the
 * static widgets, wires the toggle, paging, settings and expandable-text listeners, and then calls
 * update to draw the current page. All state is static and shared, so getView must run before any
 * listener or update fires, and each call rebuilds the list and resets offset to 0. Toggle clicks
 * pass through checkMaximum before writing the preference, and update calls setOpt to recompute
 * opt from the count of enabled apps.
 */
package com.elbero.cheatengine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class viewHibernation {

    // Hibernate menu
    static private ListViewHolder holder;
    static private TextView toggleText;
    private RelativeLayout textViewWrap;
    /**
     * True while toggleText shows the full string and the up arrow; getView resets it to false
     * because each new view starts collapsed.
     */
    static private boolean isvisiblehib = false;
    static private LinearLayout main,l2,l3,l4;
    /**
     * Set only by setOpt: 8 per enabled app for up to four apps (0 to 32), or 33 when five or more
     * are enabled or every listed app is enabled.
     */
    static public int opt=0;
    /**
     * Index in apky of the first app on the current page; the paging listeners keep it a multiple
     * of 4 and below apky.size() whenever the list is non-empty.
     */
    static private int offset;
    static private ImageView iv1,iv2,iv3,iv4;
    static private TextView tv1,tv2,tv3,tv4;
    static private TextView currText;
    static private TextView pomText;
    static private ImageButton b1,b2,b3,b4;
    static private TextView title;
    static private Button left,right;
    static private List<Apps> apky;
    static private SharedPreferences sp;
    /**
     * Keeps each installed package whose "<package>selector" flag is true, in the order
     * PackageManager returns them; this local sp shadows the static field.
     */
    static private List<String> getApps(final Context context){
        SharedPreferences sp = context.getSharedPreferences("prefs", context.MODE_PRIVATE);
        final PackageManager pm = context.getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        ArrayList<String> apps = new ArrayList<String>();
        for (ApplicationInfo packageInfo : packages) {
            if (sp.getBoolean(packageInfo.packageName+"selector",false)) {
                apps.add(packageInfo.packageName);
            }
        }
        return apps;
    }

    /**
     * Returns true to block a toggle. toggle is the app's current state, so switching an app off
     * is never blocked. Switching one on costs 8 when three or fewer apps are enabled, and 0 when
     * four or more are enabled, which matches the 8-per-app step setOpt applies to the first four.
     * MainActivity.updatePercent() is then added and the sum is compared with MainActivity.MAX.
     * For example, with 2 apps enabled and updatePercent returning 30, the cost is 38. When the
     * cost is over the limit, MainActivity.cannotToggle is shown.
     */
    static private boolean checkMaximum(boolean toggle, Context context) {
        boolean overLimit=false;
        int cnt=0;
        for(Apps a:apky){
            if(sp.getBoolean(a.pcg,false))cnt++;
        }
        if(!toggle){
            int cost = cnt>3?0:8;
            cost+=MainActivity.updatePercent();
            overLimit=cost>MainActivity.MAX;
        }
        if(overLimit){
            MainActivity.cannotToggle(context);
        }
        return overLimit;
    }

    public static View getView(LayoutInflater inflater, final Context context){
        sp = context.getSharedPreferences("prefs", context.MODE_PRIVATE);
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo=null;
        // Rebuilding the list and resetting offset means a second call starts again on page 1 with
        // fresh preference data.
        apky = new ArrayList<Apps>();
        offset=0;
        for(String s:getApps(context)){
            // A package removed between getApps and this lookup throws NameNotFoundException; it
            // is logged and left out of apky.
            try {
                applicationInfo = pm.getApplicationInfo(s,0);
                // The label, package name and icon are stored and later read back as text, pcg and
                // img.
                apky.add(new Apps((String)pm.getApplicationLabel(applicationInfo),s,pm.getApplicationIcon(s)));
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
        }

        //toggle list
        View view = inflater.inflate(R.layout.button_hibernation,null);
        main = (LinearLayout) view.findViewById(R.id.l1);
        l2 = (LinearLayout) view.findViewById(R.id.l2);
        l3 = (LinearLayout) view.findViewById(R.id.l3);
        l4 = (LinearLayout) view.findViewById(R.id.l4);
        iv1 = (ImageView) view.findViewById(R.id.iv1);
        iv2 = (ImageView) view.findViewById(R.id.iv2);
        iv3 = (ImageView) view.findViewById(R.id.iv3);
        iv4 = (ImageView) view.findViewById(R.id.iv4);
        currText = (TextView) view.findViewById(R.id.currText);
        pomText = (TextView) view.findViewById(R.id.pomText);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        tv4 = (TextView) view.findViewById(R.id.tv4);
        b1 = (ImageButton) view.findViewById(R.id.b1);
        b2 = (ImageButton) view.findViewById(R.id.b2);
        b3 = (ImageButton) view.findViewById(R.id.b3);
        b4 = (ImageButton) view.findViewById(R.id.b4);
        title = (TextView) view.findViewById(R.id.header);
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/RobotoCondensed-Bold.ttf");
        title.setTypeface(myTypeface);
        title.setText("HIBERNATE APPS");
        // Toggles the app in the first slot. The current value is read before the write so
        // checkMaximum knows the direction. commit writes synchronously, so the update that
        // follows reads the new value.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkMaximum(sp.getBoolean(apky.get(offset).pcg,false),context)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(apky.get(offset).pcg, !sp.getBoolean(apky.get(offset).pcg, false));
                    editor.commit();
                    update(sp);
                }
            }
        });
        // Slots 2 to 4 use offset+1 to offset+3. update hides a slot's row when no app exists at
        // that index, which keeps these indices inside apky.
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkMaximum(sp.getBoolean(apky.get(offset+1).pcg,false),context)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(apky.get(offset + 1).pcg, !sp.getBoolean(apky.get(offset + 1).pcg, false));
                    editor.commit();
                    update(sp);
                }
            }
        });
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkMaximum(sp.getBoolean(apky.get(offset+2).pcg,false),context)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(apky.get(offset + 2).pcg, !sp.getBoolean(apky.get(offset + 2).pcg, false));
                    editor.commit();
                    update(sp);
                }
            }
        });
        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkMaximum(sp.getBoolean(apky.get(offset+3).pcg,false),context)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(apky.get(offset + 3).pcg, !sp.getBoolean(apky.get(offset + 3).pcg, false));
                    editor.commit();
                    update(sp);
                }
            }
        });

        Button settings = (Button) view.findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ListActivity.class);
                context.startActivity(i);
            }
        });

        left = (Button) view.findViewById(R.id.left);
        right = (Button) view.findViewById(R.id.right);
        // Moves back one page and wraps to the last page when going before the first. For example,
        // with 9 apps, offset 0 becomes -4 and then 9/4*4 = 8. With 8 apps it becomes 8, and
        // because 8%4 == 0 it is pulled back to 4. With 0 apps it stays 0.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offset-=4;
                if(offset<0){
                    offset=apky.size()/4*4;
                    if(apky.size()%4==0&&offset>0)offset-=4;
                }
                update(sp);
            }
        });
        // Moves forward one page and wraps to the first page once offset passes the last app. For
        // example, with 8 apps, offset 4 becomes 8, and 8+1 > 8 resets it to 0.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offset+=4;
                if(offset+1>apky.size())offset=0;
                update(sp);
            }
        });

        RelativeLayout textViewWrapHib = (RelativeLayout) view.findViewById(R.id.rl);
        toggleText = (TextView) view.findViewById(R.id.tt);
        String[] ar = context.getResources().getStringArray(R.array.array);
        holder = new ListViewHolder(toggleText);
        holder.setViewWrap(textViewWrapHib);
        // The collapsed text is the first 17 characters of the sixth string-array entry, so that
        // entry must be at least 17 characters long.
        SpannableString ss = new SpannableString(ar[5].substring(0, 17));
        ss.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
        holder.getTextView().setText(ss);
        toggleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
        isvisiblehib = false;

        toggleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between the collapsed 17-character header (down arrow) and the full text
                // (up arrow). Each rebuild of the view starts collapsed.
                if (isvisiblehib) {
                    String[] ar = context.getResources().getStringArray(R.array.array);
                    SpannableString ss = new SpannableString(ar[5].substring(0, 17));
                    ss.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                    toggleText.setText(ss);
                    toggleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
                    isvisiblehib = false;
                } else {
                    String[] ar = context.getResources().getStringArray(R.array.array);
                    SpannableString ss = new SpannableString(ar[5]);
                    // Span boundaries are fixed character offsets for each display language,
                    // compared by the language's English name without regard to case. A heading
                    // range comes first, then a 0.93-size body, then a smaller italic tail that
                    // runs to ss.length() - 1. Any other language gets the full text with no
                    // spans.
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("english")) {
                        ss.setSpan(new RelativeSizeSpan(1f), 0, 17, 0); // set size
                        ss.setSpan(new RelativeSizeSpan(0.93f), 18, 93, 0); // set size
                        ss.setSpan(new RelativeSizeSpan(0.87f), 94, ss.length() - 1, 0); // set size
                        ss.setSpan(new StyleSpan(Typeface.ITALIC), 94, ss.length() - 1, 0); // make it italic
                    }
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("portuguese")) {
                        ss.setSpan(new RelativeSizeSpan(1f), 0, 17, 0); // set size
                        ss.setSpan(new RelativeSizeSpan(0.93f), 18, 106, 0); // set size
                        ss.setSpan(new RelativeSizeSpan(0.87f), 107, ss.length() - 1, 0); // set size
                        ss.setSpan(new StyleSpan(Typeface.ITALIC), 107, ss.length() - 1, 0); // make it italic
                    }
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("italian")) {
                        ss.setSpan(new RelativeSizeSpan(1f), 0, 17, 0); // set size
                        ss.setSpan(new RelativeSizeSpan(0.93f), 18, 90, 0); // set size
                        ss.setSpan(new RelativeSizeSpan(0.87f), 91, ss.length() - 1, 0); // set size
                        ss.setSpan(new StyleSpan(Typeface.ITALIC), 91, ss.length() - 1, 0); // make it italic
                    }
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("spanish")) {
                        ss.setSpan(new RelativeSizeSpan(1f), 0, 17, 0); // set size
                        ss.setSpan(new RelativeSizeSpan(0.93f), 18, 113, 0); // set size
                        ss.setSpan(new RelativeSizeSpan(0.87f), 114, ss.length() - 1, 0); // set size
                        ss.setSpan(new StyleSpan(Typeface.ITALIC), 114, ss.length() - 1, 0); // make it italic
                    }
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("Russian")) {
                        ss.setSpan(new RelativeSizeSpan(1f), 0, 17, 0); // set size
                        ss.setSpan(new RelativeSizeSpan(0.93f), 18, 160, 0); // set size
                        ss.setSpan(new RelativeSizeSpan(0.87f), 161, ss.length() - 1, 0); // set size
                        ss.setSpan(new StyleSpan(Typeface.ITALIC), 161, ss.length() - 1, 0); // make it italic
                    }
                    // For German the heading range is 0 to 20, not 0 to 17, and the later ranges
                    // shift with it.
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("german")) {
                        ss.setSpan(new RelativeSizeSpan(1f), 0, 20, 0); // set size
                        ss.setSpan(new RelativeSizeSpan(0.93f), 21, 114, 0); // set size
                        ss.setSpan(new RelativeSizeSpan(0.87f), 115, ss.length() - 1, 0); // set size
                        ss.setSpan(new StyleSpan(Typeface.ITALIC), 115, ss.length() - 1, 0); // make it italic
                    }
                    toggleText.setText(ss);


                    toggleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up, 0, 0, 0);
                    isvisiblehib = true;
                }
            }
        });
        // Draws the first page immediately so the returned view is filled before it is shown.
        update(sp);
        return view;
    }

    /**
     * Counts enabled apps x. For example, 3 enabled out of 10 gives 24, 6 enabled gives 33, and 2
     * enabled out of 2 gives 33, because the all-enabled check on the next lines overrides the x*8
     * value. The result of updatePercent is discarded.
     */
    private static void setOpt(){
        int x=0;
        for(Apps a:apky)if(sp.getBoolean(a.pcg,false))x++;
        if(x<5)opt=x*8;
        else opt=4*8+1;
        if(x==apky.size())opt=4*8+1;
        MainActivity.updatePercent();
    }
    /**
     * Redraws the page that starts at offset from the stored preferences. It is called after every
     * toggle or page change.
     */
    private static void update(SharedPreferences sp){
        // With no selected apps, every row and both arrows are hidden and a message is shown. The
        // early return skips setOpt, so opt keeps its previous value.
        if(apky.size()==0){
            main.setVisibility(View.GONE);
            l2.setVisibility(View.GONE);
            l3.setVisibility(View.GONE);
            l4.setVisibility(View.GONE);
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
            currText.setText("");
            pomText.setText("You have no battery drainging apps. installed");
            return;
        }
        setOpt();
        // Rounds up to whole pages. For example, 9 apps gives 9/4+1 = 3 pages, and 8 apps gives 3
        // and then, since 8%4 == 0, 2 pages. The label shows the page number as offset/4+1.
        int pages = apky.size()/4+1;
        if(apky.size()%4==0)pages--;
        currText.setText((offset/4+1)+"/"+pages);
        // Rows 2 to 4 are made visible again because a shorter last page may have hidden them on
        // an earlier draw.
        l2.setVisibility(View.VISIBLE);
        l3.setVisibility(View.VISIBLE);
        l4.setVisibility(View.VISIBLE);
        tv1.setText(apky.get(offset).text);
        iv1.setImageDrawable(apky.get(offset).img);
        if(sp.getBoolean(apky.get(offset).pcg,false))
            b1.setImageResource(R.drawable.toggle_on);
        else b1.setImageResource(R.drawable.toggle_off);
        // Each missing slot hides its own row and all the rows after it. For example, with 6 apps
        // at offset 4, slots 1 and 2 are filled and rows l3 and l4 are hidden.
        if(offset+1>apky.size()-1){
            l2.setVisibility(View.GONE);
            l3.setVisibility(View.GONE);
            l4.setVisibility(View.GONE);
        } else {
            tv2.setText(apky.get(offset + 1).text);
            iv2.setImageDrawable(apky.get(offset + 1).img);
            if (sp.getBoolean(apky.get(offset + 1).pcg, false))
                b2.setImageResource(R.drawable.toggle_on);
            else b2.setImageResource(R.drawable.toggle_off);

            if (offset + 2 > apky.size()-1){
                l3.setVisibility(View.GONE);
                l4.setVisibility(View.GONE);
            } else {
                tv3.setText(apky.get(offset + 2).text);
                iv3.setImageDrawable(apky.get(offset + 2).img);
                if (sp.getBoolean(apky.get(offset + 2).pcg, false))
                    b3.setImageResource(R.drawable.toggle_on);
                else b3.setImageResource(R.drawable.toggle_off);

                if (offset + 3 > apky.size()-1)l4.setVisibility(View.GONE);
                else {
                    tv4.setText(apky.get(offset + 3).text);
                    iv4.setImageDrawable(apky.get(offset + 3).img);
                    if (sp.getBoolean(apky.get(offset + 3).pcg, false))
                        b4.setImageResource(R.drawable.toggle_on);
                    else b4.setImageResource(R.drawable.toggle_off);
                }
            }
        }
    }
}
