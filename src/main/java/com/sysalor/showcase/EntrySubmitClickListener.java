/*
 * On click, passes a JSONObject, an EditText, a LinearLayout and a ScrollView captured at
 * construction to MainActivity.onEntrySubmitClick, along with the clicked view.
 */
package com.sysalor.showcase;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONObject;

public final class EntrySubmitClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final JSONObject json;
    public final EditText input;
    public final LinearLayout layout;
    /**
     * The ScrollView and LinearLayout are held as view references, so the handler acts on the live
     * widgets rather than on any snapshot taken when the listener was made.
     */
    public final ScrollView scrollView;

    public EntrySubmitClickListener(MainActivity activity, JSONObject json, EditText input, LinearLayout layout, ScrollView scrollView) {
        this.activity = activity;
        this.json = json;
        this.input = input;
        this.layout = layout;
        this.scrollView = scrollView;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onEntrySubmitClick(this.activity, this.json, this.input, this.layout, this.scrollView, view);
    }
}
