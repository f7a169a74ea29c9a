package com.sysalor.showcase;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONObject;

/**
 * Captures the same objects as EntrySubmitClickListener but forwards to onEntryAppendClick.
 * Which of the two listeners a button gets decides which handler runs.
 */
public final class EntryAppendClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final JSONObject json;
    public final EditText input;
    public final LinearLayout layout;
    public final ScrollView scrollView;

    public EntryAppendClickListener(MainActivity activity, JSONObject json, EditText input, LinearLayout layout, ScrollView scrollView) {
        this.activity = activity;
        this.json = json;
        this.input = input;
        this.layout = layout;
        this.scrollView = scrollView;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onEntryAppendClick(this.activity, this.json, this.input, this.layout, this.scrollView, view);
    }
}
