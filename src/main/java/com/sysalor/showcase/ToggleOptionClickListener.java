/*
 * Carries two booleans and two ints fixed at construction and forwards them with the clicked view
 * to MainActivity.onToggleOptionClick.
 */
package com.sysalor.showcase;

import android.view.View;

public final class ToggleOptionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Every field after activity is a final primitive, so an instance always passes the same
     * values; passing different ones takes a new listener.
     */
    public final boolean on;
    public final boolean safeMode;
    public final int onColor;
    public final int offColor;

    public ToggleOptionClickListener(MainActivity activity, boolean on, boolean safeMode, int onColor, int offColor) {
        this.activity = activity;
        this.on = on;
        this.safeMode = safeMode;
        this.onColor = onColor;
        this.offColor = offColor;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onToggleOptionClick(this.activity, this.on, this.safeMode, this.onColor, this.offColor, view);
    }
}
