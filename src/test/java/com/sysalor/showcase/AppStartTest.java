/*
 * Checks startup and app-wide behaviour: the signed-in start on home, bottom navigation and back
 * handling, a start with the server stopped, count formatting, and a crash that is recorded,
 * reported and raised again at the next start.
 */
package com.sysalor.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppHarness {
    @Test
    public void startsOnHomeWithTheUserAndTheNavSwitchesTabs() {
        MainActivity activity = start();
        assertEquals("星旅人", activity.user().optString("name"));
        assertEquals("home", route(activity));
        waitForText(activity, "林夏");
        // Nav child 4 is the profile tab; its second child is the label whose colour must match
        // the theme accent.
        activity.nav.getChildAt(4).performClick();
        assertEquals("profile", route(activity));
        assertTrue(texts(page(activity)).contains("星旅人"));
        int accent = activity.themeAccent();
        assertEquals(accent, ((android.widget.TextView) ((LinearLayout) activity.nav.getChildAt(4)).getChildAt(1)).getCurrentTextColor());
        // An unknown route leaves the app running and shows a toast instead.
        activity.open("nowhere");
        waitForToast("页面不存在");
    }

    @Test
    public void backReturnsToTheRootAndFinishesThere() {
        MainActivity activity = start();
        waitForText(activity, "林夏");
        click(page(activity), "林夏");
        assertEquals("character", route(activity));
        // Back pops the character page and leaves a single root page; one more back press on the
        // root finishes the activity.
        activity.onBackPressed();
        assertEquals("home", route(activity));
        assertEquals(1, activity.pages.size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheServerTheAppStartsSignedOutAndRefusesRequests() {
        // The server is stopped before the activity is built, so start() can't be used here: it
        // would wait for a sign-in that never comes.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !activity.pages.isEmpty());
        assertFalse(activity.signedIn());
        assertTrue(texts(activity.homeList).contains("请先登录"));
    }

    @Test
    public void formatCountUsesWanAndYi() {
        MainActivity activity = start();
        // 9999 stays as digits; 12800 is 1.28 in units of 万 and shows rounded as 1.3万; 150,000,000
        // is 1.5 in units of 亿.
        assertEquals("9999", activity.formatCount(9999));
        assertEquals("1.3万", activity.formatCount(12800));
        assertEquals("1.5亿", activity.formatCount(150_000_000));
    }

    @Test
    public void aCrashIsKeptReportedAndShownAtTheNextStart() throws Exception {
        // The guard wraps the handler it finds at its first install; make that a harmless one here.
        Field installed = CrashGuard.class.getDeclaredField("INSTALLED");
        // Resets the guard's one-time flag by reflection so the next start installs it again on
        // top of the no-op handler set below.
        installed.setAccessible(true);
        ((AtomicBoolean) installed.get(null)).set(false);
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> { });
        MainActivity first = start();
        // Calls the installed default handler directly to simulate an uncaught exception without
        // ending the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("星图崩溃"));
        assertTrue(CrashGuard.hasPending(first));
        assertTrue(CrashGuard.safeMode(first));
        assertTrue(CrashGuard.lastReport(first).contains("星图崩溃"));
        // The report also goes to the crash endpoint set in AppHarness and must contain the string
        // 1.2.4.
        waitFor(() -> server.crashReports.size() == 1);
        assertTrue(server.crashReports.get(0).contains("1.2.4"));

        // A second start finds the pending crash and asks about it; accepting clears both the
        // pending flag and safe mode, read here through the first activity as context.
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(org.robolectric.Shadows.shadowOf(dialog).getTitle().toString().contains("上次异常退出"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CrashGuard.hasPending(first));
        assertFalse(CrashGuard.safeMode(first));
    }
}
