package com.sysalor.showcase;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Same fields and order as FormSaveClickListener, but this one forwards to
 * onFormPreviewClick. The inputs are view references rather than strings, so anything the handler
 * reads from them reflects their state at click time.
 */
public final class FormPreviewClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final JSONObject json;
    public final EditText name;
    public final EditText intro;
    public final String[] gender;
    public final EditText personality;
    public final EditText background;
    public final EditText greeting;
    public final String[] tags;
    public final EditText instructions;

    public FormPreviewClickListener(MainActivity activity, JSONObject json, EditText name, EditText intro, String[] gender, EditText personality, EditText background, EditText greeting, String[] tags, EditText instructions) {
        this.activity = activity;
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
        MainActivity.onFormPreviewClick(this.activity, this.json, this.name, this.intro, this.gender, this.personality, this.background, this.greeting, this.tags, this.instructions, view);
    }
}
