package com.valsalio.picture.puzzle.dynamicgallery;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One entry of the apps gallery: the app's icon with its label and name below it; the home screen
 * fills the three views.
 */
public class AppIconUi extends LinearLayout {
    public ImageView iconImageView;
    public TextView labelTextView;
    public TextView nameTextView;

    public AppIconUi(Context context) {
        super(context);
        // Vertical, so the weighted zero height given to the icon below splits height, not width.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        iconImageView = new ImageView(context);
        iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon takes the room the two texts leave.
        addView(iconImageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        labelTextView = new TextView(context);
        labelTextView.setGravity(Gravity.CENTER);
        addView(labelTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        nameTextView = new TextView(context);
        nameTextView.setGravity(Gravity.CENTER);
        // One line only, so a long name can't grow taller and shrink the share of height the icon
        // gets.
        nameTextView.setSingleLine(true);
        addView(nameTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
