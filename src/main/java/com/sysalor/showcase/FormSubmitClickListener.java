package com.sysalor.showcase;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Like FormSaveClickListener, plus a leading boolean flag fixed at construction that goes
 * first to onFormSubmitClick. The EditText fields all share a type, so constructor argument order
 * must match the handler's parameter order exactly; the compiler cannot catch a swap.
 */
public final class FormSubmitClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean flag;
    public final JSONObject json;
    public final EditText input1;
    public final EditText input2;
    public final String[] choices;
    public final EditText input3;
    public final EditText input4;
    public final EditText input5;
    public final String[] otherChoices;
    public final EditText input6;

    public FormSubmitClickListener(MainActivity activity, boolean flag, JSONObject json, EditText input1, EditText input2, String[] choices, EditText input3, EditText input4, EditText input5, String[] otherChoices, EditText input6) {
        this.activity = activity;
        this.flag = flag;
        this.json = json;
        this.input1 = input1;
        this.input2 = input2;
        this.choices = choices;
        this.input3 = input3;
        this.input4 = input4;
        this.input5 = input5;
        this.otherChoices = otherChoices;
        this.input6 = input6;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onFormSubmitClick(this.activity, this.flag, this.json, this.input1, this.input2, this.choices, this.input3, this.input4, this.input5, this.otherChoices, this.input6, view);
    }
}
