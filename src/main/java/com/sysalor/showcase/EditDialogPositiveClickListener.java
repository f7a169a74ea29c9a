package com.sysalor.showcase;

import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * This is a dialog button listener, not a view listener. It passes the DialogInterface and the
 * which code supplied by Android, after the captured fields, unchanged to
 * onEditDialogPositiveClick.
 */
public final class EditDialogPositiveClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final JSONObject json;
    public final EditText firstInput;
    public final String[] choices;
    public final boolean flag;
    public final EditText secondInput;
    public final EditText thirdInput;

    public EditDialogPositiveClickListener(MainActivity activity, JSONObject json, EditText firstInput, String[] choices, boolean flag, EditText secondInput, EditText thirdInput) {
        this.activity = activity;
        this.json = json;
        this.firstInput = firstInput;
        this.choices = choices;
        this.flag = flag;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity.onEditDialogPositiveClick(this.activity, this.json, this.firstInput, this.choices, this.flag, this.secondInput, this.thirdInput, dialogInterface, which);
    }
}
