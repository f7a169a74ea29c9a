package com.sysalor.showcase;

import android.view.View;
import android.widget.TextView;

/**
 * Same fields as OptionSelectClickListener, but this one forwards to
 * onOptionAlternateSelectClick. Swapping the two listeners changes which handler a click runs.
 */
public final class OptionAlternateSelectClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String[] values;
    public final int index;
    public final TextView[] textViews;
    public final Runnable[] callbacks;

    public OptionAlternateSelectClickListener(MainActivity activity, String[] values, int index, TextView[] textViews, Runnable[] callbacks) {
        this.activity = activity;
        this.values = values;
        this.index = index;
        this.textViews = textViews;
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onOptionAlternateSelectClick(this.activity, this.values, this.index, this.textViews, this.callbacks, view);
    }
}
