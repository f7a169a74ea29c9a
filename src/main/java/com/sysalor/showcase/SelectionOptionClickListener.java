package com.sysalor.showcase;

import android.view.View;

/**
 * Same fields as ChoiceOptionClickListener, but this one forwards to onSelectionOptionClick.
 * The selected array is shared by reference here too.
 */
public final class SelectionOptionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String[] values;
    public final String[] labels;
    public final int index;
    public final String[] selected;

    public SelectionOptionClickListener(MainActivity activity, String[] values, String[] labels, int index, String[] selected) {
        this.activity = activity;
        this.values = values;
        this.labels = labels;
        this.index = index;
        this.selected = selected;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onSelectionOptionClick(this.activity, this.values, this.labels, this.index, this.selected, view);
    }
}
