/*
 * Bundles the activity, two string arrays, an index and a selected array at construction, then
 * passes them with the clicked view to MainActivity.onChoiceOptionClick; the listener itself holds
 * no logic.
 */
package com.sysalor.showcase;

import android.view.View;

public final class ChoiceOptionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String[] values;
    public final String[] labels;
    public final int index;
    /**
     * Stored by reference and not copied, so all listeners built with the same array see any write
     * to it.
     */
    public final String[] selected;

    public ChoiceOptionClickListener(MainActivity activity, String[] values, String[] labels, int index, String[] selected) {
        this.activity = activity;
        this.values = values;
        this.labels = labels;
        this.index = index;
        this.selected = selected;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onChoiceOptionClick(this.activity, this.values, this.labels, this.index, this.selected, view);
    }
}
