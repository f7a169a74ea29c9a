/*
 * Passes a tabs array, an index, a HorizontalScrollView and an int offset to
 * MainActivity.onTabScrollClick whenever its view is clicked.
 */
package com.sysalor.showcase;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

public final class TabScrollClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextView[] tabs;
    public final int index;
    public final HorizontalScrollView scrollView;
    /**
     * offset is copied at construction, so later changes to the value it was computed from are not
     * seen by this listener.
     */
    public final int offset;

    public TabScrollClickListener(MainActivity activity, TextView[] tabs, int index, HorizontalScrollView scrollView, int offset) {
        this.activity = activity;
        this.tabs = tabs;
        this.index = index;
        this.scrollView = scrollView;
        this.offset = offset;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onTabScrollClick(this.activity, this.tabs, this.index, this.scrollView, this.offset, view);
    }
}
