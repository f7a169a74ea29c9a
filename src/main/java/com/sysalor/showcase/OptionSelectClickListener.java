/*
 * Sends a values array, an index, an array of TextViews and a callbacks array to
 * MainActivity.onOptionSelectClick each time the bound view is clicked.
 */
package com.sysalor.showcase;

import android.view.View;
import android.widget.TextView;

public final class OptionSelectClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String[] values;
    public final int index;
    /**
     * textViews and callbacks are arrays held by reference, so through them the handler can reach
     * views and Runnables beyond the one clicked.
     */
    public final TextView[] textViews;
    public final Runnable[] callbacks;

    public OptionSelectClickListener(MainActivity activity, String[] values, int index, TextView[] textViews, Runnable[] callbacks) {
        this.activity = activity;
        this.values = values;
        this.index = index;
        this.textViews = textViews;
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onOptionSelectClick(this.activity, this.values, this.index, this.textViews, this.callbacks, view);
    }
}
