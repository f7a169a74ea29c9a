/*
 * Keeps a values array and three TextViews captured at construction and passes them, plus the
 * clicked view, to MainActivity.onCycleValueClick whenever the view it is set on is clicked.
 */
package com.sysalor.showcase;

import android.view.View;
import android.widget.TextView;

public final class CycleValueClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String[] values;
    public final TextView firstView;
    public final TextView secondView;
    public final TextView thirdView;

    public CycleValueClickListener(MainActivity activity, String[] values, TextView firstView, TextView secondView, TextView thirdView) {
        this.activity = activity;
        this.values = values;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
    }

    @Override
    public final void onClick(View view) {
        // The activity is passed explicitly because this is a top-level class with no implicit
        // reference to an enclosing instance.
        MainActivity.onCycleValueClick(this.activity, this.values, this.firstView, this.secondView, this.thirdView, view);
    }
}
