/*
 * Host services that showcase screens call, covering theme colors, page building, styling helpers,
 * navigation, JSON requests answered through Reply, and image picking through ImagePick.
 */
package com.sysalor.showcase;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public interface StudioApi {
    Activity activity();
    JSONObject user();
    boolean signedIn();

    int themeBg();
    int themePanel();
    int themePanelHi();
    int themeAccent();
    int themeAccent2();
    int themeCyan();
    int themeGold();
    int themeFg();
    int themeMuted();
    int themeLine();

    /**
     * Returns the page's host frame; pageBody on that frame gives the layout that content is added
     * to.
     */
    FrameLayout openPage(String title, String sub, String route, boolean root);
    LinearLayout pageBody(FrameLayout host);
    void attachStarfield(FrameLayout host);

    View glassCard(boolean large);
    Drawable roundFill(int color, float radius);
    Drawable neonOutline(int color, float stroke, float radius);

    TextView bold(String text, float sp);
    TextView text(String text, float sp, int color);

    int dp(float value);

    void applyBackground(View view);

    void reveal(View view);
    void press(View view);

    void toast(String text);
    void open(String route);
    void openCharacter(JSONObject character);
    void openSimulator(JSONObject room);
    void openChat(JSONObject room);
    boolean creatorAccess();
    void back();

    /**
     * Both request variants report their outcome through the Reply they are given.
     */
    void request(String method, String path, JSONObject body, Reply reply);
    void requestOpen(String method, String path, JSONObject body, Reply reply);
    void bind(ImageView image, String url);
    void pickImage(String title, ImagePick pick);
    String formatCount(int value);

    /**
     * Callback for a request: ok receives the JSON data and fail receives a message.
     */
    interface Reply {
        void ok(JSONObject data);
        void fail(String message);
    }

    void stagger(ViewGroup parent);

    /**
     * Callback for pickImage: onPicked receives the image as a data URL string, and onCancel is
     * called when no image is chosen.
     */
    interface ImagePick {
        void onPicked(String dataUrl);
        void onCancel();
    }
}
