/*
 * Ties one string value to a click: the listener forwards that value, a FrameLayout container, a
 * JSONObject and the dialog to MainActivity.onDialogItemClick.
 */
package com.sysalor.showcase;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

public final class DialogItemClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Each instance carries exactly one fixed value, so distinct items are told apart only by
     * using distinct listener instances.
     */
    public final String value;
    public final FrameLayout container;
    public final JSONObject json;
    public final Dialog dialog;

    public DialogItemClickListener(MainActivity activity, String value, FrameLayout container, JSONObject json, Dialog dialog) {
        this.activity = activity;
        this.value = value;
        this.container = container;
        this.json = json;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onDialogItemClick(this.activity, this.value, this.container, this.json, this.dialog, view);
    }
}
