package com.elbero.cheatengine;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds a panel's collapsible help text and the layout that wraps it.
 */
public class ListViewHolder {
    /**
     * The text view is fixed at construction; the wrapping layout comes later and is null until
     * setViewWrap.
     */
    private final TextView textView;
    private RelativeLayout viewWrap;

    public ListViewHolder(TextView textView) {
        this.textView = textView;
    }

    public void setViewWrap(RelativeLayout viewWrap) {
        this.viewWrap = viewWrap;
    }

    public TextView getTextView() {
        return textView;
    }
}
