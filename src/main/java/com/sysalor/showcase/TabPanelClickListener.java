/*
 * Forwards a tabs array, an index, a values array and an array of LinearLayout panels to
 * MainActivity.onTabPanelClick on click.
 */
package com.sysalor.showcase;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TabPanelClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextView[] tabs;
    /**
     * index is fixed per instance, while tabs and panels are array references that several
     * listeners can share, so each listener carries its own index but can point at the same views.
     */
    public final int index;
    public final String[] values;
    public final LinearLayout[] panels;

    public TabPanelClickListener(MainActivity activity, TextView[] tabs, int index, String[] values, LinearLayout[] panels) {
        this.activity = activity;
        this.tabs = tabs;
        this.index = index;
        this.values = values;
        this.panels = panels;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onTabPanelClick(this.activity, this.tabs, this.index, this.values, this.panels, view);
    }
}
