/*
 * Serves as a DialogInterface button callback. It forwards the JSONObject, the title, mask and
 * sceneOrInstructions inputs, a style array and a scene flag to
 * MainActivity.onEditDialogPositiveClick, together with the dialog and the button code.
 */
package com.sysalor.showcase;

import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;

public final class EditDialogPositiveClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final JSONObject json;
    public final EditText title;
    public final String[] style;
    /**
     * scene is a primitive copied at construction, so every click of this instance passes the same
     * flag.
     */
    public final boolean scene;
    public final EditText sceneOrInstructions;
    public final EditText mask;

    public EditDialogPositiveClickListener(MainActivity activity, JSONObject json, EditText title, String[] style, boolean scene, EditText sceneOrInstructions, EditText mask) {
        this.activity = activity;
        this.json = json;
        this.title = title;
        this.style = style;
        this.scene = scene;
        this.sceneOrInstructions = sceneOrInstructions;
        this.mask = mask;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the button identifier supplied by DialogInterface; this listener passes it on
        // without examining it, so any check of it happens in the handler.
        MainActivity.onEditDialogPositiveClick(this.activity, this.json, this.title, this.style, this.scene, this.sceneOrInstructions, this.mask, dialogInterface, which);
    }
}
