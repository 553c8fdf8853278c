package com.elbero.cheatengine;

import android.graphics.drawable.Drawable;

/**
 * One row of the hibernate apps panel: an installed app's label, package name and icon.
 */
public class Apps {
    public final String text;
    public final String pcg;
    public final Drawable img;

    /**
     * All three fields are final, so a row never changes; build a new Apps instead.
     */
    public Apps(String text, String pcg, Drawable img) {
        this.text = text;
        this.pcg = pcg;
        this.img = img;
    }
}
