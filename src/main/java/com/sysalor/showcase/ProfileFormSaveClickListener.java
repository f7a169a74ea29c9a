package com.sysalor.showcase;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Carries twelve EditText references, two choice arrays and a JSONObject to
 * onProfileFormSaveClick. The order is input1 to input11, then the two arrays, then input12, then
 * json. The handler receives them in exactly that sequence. Because the inputs share a type, a
 * misplaced argument compiles and goes unnoticed.
 */
public final class ProfileFormSaveClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input1;
    public final EditText input2;
    public final EditText input3;
    public final EditText input4;
    public final EditText input5;
    public final EditText input6;
    public final EditText input7;
    public final EditText input8;
    public final EditText input9;
    public final EditText input10;
    public final EditText input11;
    public final String[] choices;
    public final String[] otherChoices;
    public final EditText input12;
    public final JSONObject json;

    public ProfileFormSaveClickListener(MainActivity activity, EditText input1, EditText input2, EditText input3, EditText input4, EditText input5, EditText input6, EditText input7, EditText input8, EditText input9, EditText input10, EditText input11, String[] choices, String[] otherChoices, EditText input12, JSONObject json) {
        this.activity = activity;
        this.input1 = input1;
        this.input2 = input2;
        this.input3 = input3;
        this.input4 = input4;
        this.input5 = input5;
        this.input6 = input6;
        this.input7 = input7;
        this.input8 = input8;
        this.input9 = input9;
        this.input10 = input10;
        this.input11 = input11;
        this.choices = choices;
        this.otherChoices = otherChoices;
        this.input12 = input12;
        this.json = json;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onProfileFormSaveClick(this.activity, this.input1, this.input2, this.input3, this.input4, this.input5, this.input6, this.input7, this.input8, this.input9, this.input10, this.input11, this.choices, this.otherChoices, this.input12, this.json, view);
    }
}
