/*
 * Gives each Robolectric test its own StubServer and helpers that drive MainActivity by what is on
 * screen. Before each test the server starts and two system properties carry its port into the API
 * and crash-report URLs; after each test it stops. start() builds the activity, and all waiting
 * goes through waitFor, which runs the main looper's queued work between polls. The view helpers
 * read the top entry of activity.pages and find views either by shown text or by type and index in
 * depth-first layout order, so the indexes used in tests follow that order.
 */
package com.sysalor.showcase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in server for each test and drives MainActivity through its views. */
abstract class AppHarness {
    StubServer server;

    @Before
    public void startServer() {
        // Held in a field so stopServer and the tests, for example the crashReports checks, can
        // reach it.
        server = StubServer.start(0);
        // Both URLs are built from this server's port, so each test's app talks to that test's own
        // server, and they are set in @Before so they exist before any test builds an activity.
        System.setProperty("sysalor.api", "http://127.0.0.1:" + server.port() + "/api");
        System.setProperty("sysalor.crash.endpoint", "http://127.0.0.1:" + server.port() + "/api/client-crash");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A started MainActivity with the user loaded and its start page open. */
    MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for a loaded user and a first page; with the server down signedIn stays false and
        // this would time out, so such tests build the activity themselves.
        waitFor(() -> activity.signedIn() && !activity.pages.isEmpty());
        return activity;
    }

    static void waitFor(BooleanSupplier condition) {
        // The ten-second deadline is on the wall clock, since server replies arrive on other
        // threads.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling the main looper runs callbacks that background replies posted, so the
            // condition is checked after the UI has applied them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition that turns true on the last round still
            // passes; fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The last entry of pages is the page on top; route() reads routes the same way.
     */
    static View page(MainActivity activity) {
        return activity.pages.get(activity.pages.size() - 1);
    }

    static String route(MainActivity activity) {
        return activity.routes.get(activity.routes.size() - 1);
    }

    /**
     * Assumes a dialog has been shown; the decor view lets the text and type helpers search the
     * dialog's content.
     */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts, new ArrayList<>());
        return texts;
    }

    static List<TextView> views(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, new ArrayList<>(), views);
        return views;
    }

    /**
     * Depth-first with the parent before its children, so list order follows layout order; texts
     * and views are filled in step.
     */
    private static void collect(View view, List<String> texts, List<TextView> views) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text inside a
        // gone or invisible container is never found.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
            views.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts, views);
        }
    }

    static TextView find(View root, String text) {
        for (TextView view : views(root)) if (view.getText().toString().equals(text)) return view;
        // fail throws AssertionError, so the return below is never reached; the message lists the
        // visible texts to show what was on screen.
        fail("no view shows " + text + " in " + texts(root));
        return null;
    }

    static <T extends View> T find(View root, Class<T> type, int index) {
        List<T> found = new ArrayList<>();
        all(root, type, found);
        // Turns an index past the end into an assertion failure instead of an
        // IndexOutOfBoundsException; unlike collect, all() also counts hidden views.
        assertNotNull(found.size() > index ? found.get(index) : null);
        return found.get(index);
    }

    static <T extends View> void all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** Clicks the view showing text, or its nearest clickable parent, and lets the main thread run. */
    static void click(View root, String text) {
        // The next loop climbs to the nearest ancestor with a click listener, since the listener
        // may sit on a parent rather than the label; if none has one, the topmost view is clicked.
        View view = find(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        // Idling after the click runs the work the click posted, such as showing a new page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(View root, int index, String text) {
        // index counts EditText views in traversal order, hidden ones included.
        find(root, EditText.class, index).setText(text);
    }

    static void waitForText(MainActivity activity, String text) {
        waitFor(() -> texts(page(activity)).contains(text));
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A request through the app's own client, waited for. */
    static JSONObject call(MainActivity activity, String method, String path, JSONObject body) {
        // A one-element array lets the anonymous reply write the result that the lambda below
        // reads.
        JSONObject[] result = new JSONObject[1];
        activity.requestOpen(method, path, body, new StudioApi.Reply() {
            public void ok(JSONObject data) { result[0] = data; }
            // A failure is stored as a JSON object too, so the wait below ends either way.
            public void fail(String message) { result[0] = MainActivity.json("error", message); }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Opens a room of the first seed character (林夏) from its page. */
    static void openRoom(MainActivity activity, String button) {
        waitForText(activity, "林夏");
        click(page(activity), "林夏");
        click(page(activity), button);
        waitForText(activity, "欢迎光临，今天想喝点什么？");
    }

    /** Sends text from the open chat and waits for the reply after it. */
    static String send(MainActivity activity, String text) {
        // Types into the page's first EditText, which these chat helpers treat as the message
        // input.
        type(page(activity), 0, text);
        // The count is taken first; the wait below needs two new texts, the sent message and the
        // reply, so 10 before means at least 12.
        int before = texts(page(activity)).size();
        // The third OrbitIconView (index 2) is the control these tests click to send.
        find(page(activity), OrbitIconView.class, 2).performClick();
        waitFor(() -> texts(page(activity)).size() >= before + 2);
        List<String> texts = texts(page(activity));
        // The reply is the text right after the first occurrence of the sent text in layout order.
        return texts.get(texts.indexOf(text) + 1);
    }
}
