/*
 * Captures an EditText, a Dialog, a LinearLayout, an index, a count and a values array, then
 * forwards them unchanged to MainActivity.onDialogInputConfirmClick when clicked.
 */
package com.sysalor.showcase;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class DialogInputConfirmClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final int index;
    public final String[] values;
    /**
     * count is copied at construction, so it does not follow later changes to the value it came
     * from; values, by contrast, is a live array reference.
     */
    public final int count;
    public final Dialog dialog;
    public final LinearLayout layout;

    public DialogInputConfirmClickListener(MainActivity activity, EditText input, int index, String[] values, int count, Dialog dialog, LinearLayout layout) {
        this.activity = activity;
        this.input = input;
        this.index = index;
        this.values = values;
        this.count = count;
        this.dialog = dialog;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onDialogInputConfirmClick(this.activity, this.input, this.index, this.values, this.count, this.dialog, this.layout, view);
    }
}
