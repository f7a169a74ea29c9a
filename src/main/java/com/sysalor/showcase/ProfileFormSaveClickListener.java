package com.sysalor.showcase;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Carries twelve EditText references, two choice arrays and a JSONObject to
 * onProfileFormSaveClick. The order is name to callMe, then the two arrays, then about, then
 * json. The handler receives them in exactly that sequence. Because the inputs share a type, a
 * misplaced argument compiles and goes unnoticed.
 */
public final class ProfileFormSaveClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText name;
    public final EditText bio;
    public final EditText birthday;
    public final EditText city;
    public final EditText job;
    public final EditText school;
    public final EditText mbti;
    public final EditText hobbies;
    public final EditText likes;
    public final EditText dislikes;
    public final EditText callMe;
    public final String[] gender;
    public final String[] relation;
    public final EditText about;
    public final JSONObject json;

    public ProfileFormSaveClickListener(MainActivity activity, EditText name, EditText bio, EditText birthday, EditText city, EditText job, EditText school, EditText mbti, EditText hobbies, EditText likes, EditText dislikes, EditText callMe, String[] gender, String[] relation, EditText about, JSONObject json) {
        this.activity = activity;
        this.name = name;
        this.bio = bio;
        this.birthday = birthday;
        this.city = city;
        this.job = job;
        this.school = school;
        this.mbti = mbti;
        this.hobbies = hobbies;
        this.likes = likes;
        this.dislikes = dislikes;
        this.callMe = callMe;
        this.gender = gender;
        this.relation = relation;
        this.about = about;
        this.json = json;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onProfileFormSaveClick(this.activity, this.name, this.bio, this.birthday, this.city, this.job, this.school, this.mbti, this.hobbies, this.likes, this.dislikes, this.callMe, this.gender, this.relation, this.about, this.json, view);
    }
}
