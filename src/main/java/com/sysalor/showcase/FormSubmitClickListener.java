package com.sysalor.showcase;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Like FormSaveClickListener, plus a leading editing flag fixed at construction that goes
 * first to onFormSubmitClick. The EditText fields all share a type, so constructor argument order
 * must match the handler's parameter order exactly; the compiler cannot catch a swap.
 */
public final class FormSubmitClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean editing;
    public final JSONObject json;
    public final EditText name;
    public final EditText intro;
    public final String[] gender;
    public final EditText personality;
    public final EditText background;
    public final EditText greeting;
    public final String[] tags;
    public final EditText instructions;

    public FormSubmitClickListener(MainActivity activity, boolean editing, JSONObject json, EditText name, EditText intro, String[] gender, EditText personality, EditText background, EditText greeting, String[] tags, EditText instructions) {
        this.activity = activity;
        this.editing = editing;
        this.json = json;
        this.name = name;
        this.intro = intro;
        this.gender = gender;
        this.personality = personality;
        this.background = background;
        this.greeting = greeting;
        this.tags = tags;
        this.instructions = instructions;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onFormSubmitClick(this.activity, this.editing, this.json, this.name, this.intro, this.gender, this.personality, this.background, this.greeting, this.tags, this.instructions, view);
    }
}
