/*
 * Draws through Android's stock ProgressBar, not the library's own view code.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for MaterialDesign's ProgressBarCircularIndeterminate, which no registry serves: a plain
 * indeterminate spinner, built from the layout.
 */
public class ProgressBarCircularIndeterminate extends ProgressBar {

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
