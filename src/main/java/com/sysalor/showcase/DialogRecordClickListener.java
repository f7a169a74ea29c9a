package com.sysalor.showcase;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * json and otherJson are distinct parameters passed in that order to onDialogRecordClick. Swapping
 * them at construction swaps them in the handler, with no error.
 */
public final class DialogRecordClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final FrameLayout container;
    public final JSONObject json;
    public final JSONObject otherJson;
    public final Dialog dialog;

    public DialogRecordClickListener(MainActivity activity, FrameLayout container, JSONObject json, JSONObject otherJson, Dialog dialog) {
        this.activity = activity;
        this.container = container;
        this.json = json;
        this.otherJson = otherJson;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onDialogRecordClick(this.activity, this.container, this.json, this.otherJson, this.dialog, view);
    }
}
