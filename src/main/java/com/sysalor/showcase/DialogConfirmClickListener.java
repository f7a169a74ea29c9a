/*
 * Holds a dialog, its EditText, a button, a TextView, a JSONObject and two arrays, and forwards
 * them all in a fixed order to MainActivity.onDialogConfirmClick on each click. The constructor is
 * the only place these references are set.
 */
package com.sysalor.showcase;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

public final class DialogConfirmClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;
    public final EditText input;
    /**
     * counter is an int array rather than an int, so its contents stay writable behind a final
     * field, and any other holder of the same array sees the change.
     */
    public final int[] counter;
    public final Button button;
    public final int index;
    public final TextView textView;
    public final JSONObject json;
    /**
     * callbacks is shared by reference as well; its Runnable slots can be replaced in place after
     * construction.
     */
    public final Runnable[] callbacks;

    public DialogConfirmClickListener(MainActivity activity, Dialog dialog, EditText input, int[] counter, Button button, int index, TextView textView, JSONObject json, Runnable[] callbacks) {
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
        this.counter = counter;
        this.button = button;
        this.index = index;
        this.textView = textView;
        this.json = json;
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onDialogConfirmClick(this.activity, this.dialog, this.input, this.counter, this.button, this.index, this.textView, this.json, this.callbacks, view);
    }
}
