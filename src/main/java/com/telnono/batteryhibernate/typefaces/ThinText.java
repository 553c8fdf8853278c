/*
 * A TextView that loads the Roboto-Thin font from the app's assets and applies it in every
 * constructor, so instances created in code or by inflation look alike.
 */
package com.telnono.batteryhibernate.typefaces;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ThinText extends TextView {
    public ThinText(Context context) {
        super(context);
        init();
    }

    public ThinText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThinText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Reads the asset again for each instance.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Thin.ttf");
        setTypeface(tf);
    }

}
