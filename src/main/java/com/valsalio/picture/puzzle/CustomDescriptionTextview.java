/*
 * TextView that, when inflated with an attribute set, replaces its typeface with
 * fonts/description.ttf from the app assets; setTypeface only forwards to TextView.
 */
package com.valsalio.picture.puzzle;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomDescriptionTextview extends TextView {
    private Context context;
    private String fontFileName;

    public CustomDescriptionTextview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.fontFileName = "description.ttf";
        loadFont();
    }

    private void loadFont() {
        // The font is decoded again for every view created; a missing asset makes createFromAsset
        // throw during inflation.
        setTypeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/" + this.fontFileName));
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
    }
}
