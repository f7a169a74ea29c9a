/*
 * Gathers two label TextViews, an int array, an array of HorizontalScrollViews, a tabs array and a
 * FrameLayout, then forwards all of them with the clicked view to
 * MainActivity.onSectionSwitchClick. Nothing is read or changed here; the listener only routes the
 * click.
 */
package com.sysalor.showcase;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

public final class SectionSwitchClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextView firstLabel;
    public final TextView secondLabel;
    /**
     * state is an int array, so its contents can be written after construction even though the
     * field is final, and listeners sharing the array see one current value.
     */
    public final int[] state;
    public final HorizontalScrollView[] scrollViews;
    public final TextView[] tabs;
    public final FrameLayout container;

    public SectionSwitchClickListener(MainActivity activity, TextView firstLabel, TextView secondLabel, int[] state, HorizontalScrollView[] scrollViews, TextView[] tabs, FrameLayout container) {
        this.activity = activity;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.state = state;
        this.scrollViews = scrollViews;
        this.tabs = tabs;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        // firstLabel and secondLabel are passed before state. Both are TextView, so if they are
        // reversed at construction the code still compiles and the handler receives them reversed.
        MainActivity.onSectionSwitchClick(this.activity, this.firstLabel, this.secondLabel, this.state, this.scrollViews, this.tabs, this.container, view);
    }
}
