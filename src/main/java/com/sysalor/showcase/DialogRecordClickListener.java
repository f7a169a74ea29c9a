package com.sysalor.showcase;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * message and room are distinct parameters passed in that order to onDialogRecordClick. Swapping
 * them at construction swaps them in the handler, with no error.
 */
public final class DialogRecordClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final FrameLayout container;
    public final JSONObject message;
    public final JSONObject room;
    public final Dialog dialog;

    public DialogRecordClickListener(MainActivity activity, FrameLayout container, JSONObject message, JSONObject room, Dialog dialog) {
        this.activity = activity;
        this.container = container;
        this.message = message;
        this.room = room;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onDialogRecordClick(this.activity, this.container, this.message, this.room, this.dialog, view);
    }
}
