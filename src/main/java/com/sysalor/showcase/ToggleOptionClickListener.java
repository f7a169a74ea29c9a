package com.sysalor.showcase;

import android.view.View;

/**
 * Two flags and two ints are fixed at construction. They go to MainActivity.onToggleOptionClick in
 * this order, followed by the clicked view.
 */
public final class ToggleOptionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final int firstValue;
    public final int secondValue;

    public ToggleOptionClickListener(MainActivity activity, boolean firstFlag, boolean secondFlag, int firstValue, int secondValue) {
        this.activity = activity;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onToggleOptionClick(this.activity, this.firstFlag, this.secondFlag, this.firstValue, this.secondValue, view);
    }
}
