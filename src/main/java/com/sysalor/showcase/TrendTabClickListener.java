/*
 * Forwards a TextView array, an index, a CreatorTrendChart, a two-dimensional float array and a
 * labels array to MainActivity.onTrendTabClick when its view is clicked.
 */
package com.sysalor.showcase;

import android.view.View;
import android.widget.TextView;

public final class TrendTabClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextView[] textViews;
    public final int index;
    public final CreatorTrendChart chart;
    /**
     * values is an array of float arrays held by reference, and neither level is copied here, so
     * edits to any inner array are visible through every listener sharing it.
     */
    public final float[][] values;
    public final String[] labels;

    public TrendTabClickListener(MainActivity activity, TextView[] textViews, int index, CreatorTrendChart chart, float[][] values, String[] labels) {
        this.activity = activity;
        this.textViews = textViews;
        this.index = index;
        this.chart = chart;
        this.values = values;
        this.labels = labels;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onTrendTabClick(this.activity, this.textViews, this.index, this.chart, this.values, this.labels, view);
    }
}
