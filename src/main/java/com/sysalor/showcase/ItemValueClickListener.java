/*
 * Forwards an index, a JSONObject, a TextView and a values array, all fixed at construction, to
 * MainActivity.onItemValueClick with the clicked view.
 */
package com.sysalor.showcase;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public final class ItemValueClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * index is a plain int copied in, so each listener keeps the number it was created with even
     * if its source changes later.
     */
    public final int index;
    public final JSONObject json;
    public final TextView textView;
    public final String[] values;

    public ItemValueClickListener(MainActivity activity, int index, JSONObject json, TextView textView, String[] values) {
        this.activity = activity;
        this.index = index;
        this.json = json;
        this.textView = textView;
        this.values = values;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onItemValueClick(this.activity, this.index, this.json, this.textView, this.values, view);
    }
}
