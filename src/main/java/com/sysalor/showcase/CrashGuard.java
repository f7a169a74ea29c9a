/*
 * Records uncaught crashes and caught exceptions as plain-text reports in app-private files and
 * posts each report to a remote endpoint as JSON. install chains a handler in front of the
 * existing default one; on a crash it writes the latest report, appends it to a running history,
 * synchronously sets the pending and safe-mode preference flags, and attempts an upload before
 * passing the throwable on. On the next launch callers can query hasPending, safeMode and
 * lastReport, then drop the state with clear or markHealthy. The version string is held in a
 * static field shared by report building and upload.
 */
package com.sysalor.showcase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/** Captures crashes locally, uploads a report and turns on safe mode for the next launch.
 *
 *  The lifecycle is:
 *    1. install(...) wraps the default uncaught exception handler.
 *    2. On any uncaught throwable, the report is built, persisted to disk, and
 *       the "pending" and "safe_mode" flags are set in SharedPreferences.
 *    3. clear(...) or markHealthy(...) turn safe mode off again.
 */
final class CrashGuard {
    private static final String FILE_LAST = "crash-last.txt";
    private static final String FILE_HISTORY = "crash-history.txt";
    private static final String PREFS = "crash_guard";
    private static final String KEY_SAFE = "safe_mode";
    private static final String KEY_PENDING = "pending";
    private static final String ENDPOINT = "https://crash-reports.example/api/client-crash";
    private static final AtomicBoolean INSTALLED = new AtomicBoolean(false);
    /**
     * Read by build and by the upload worker; stays empty until install is called.
     */
    private static String versionName = "";

    private CrashGuard() {
    }

    /** Install the process-wide crash handler. Idempotent: subsequent calls are ignored. */
    static void install(Context ctx, String version) {
        // Assigned before the installed check, so a repeated install call still updates the
        // reported version even though no second handler is added.
        versionName = version == null ? "" : version;
        // compareAndSet lets exactly one caller through, even under concurrent calls; every later
        // call returns here.
        if (!INSTALLED.compareAndSet(false, true)) return;
        // The application context lives as long as the process, so the handler does not keep any
        // shorter-lived context reachable.
        final Context app = ctx.getApplicationContext();
        // Captured before replacing it so the crash can be forwarded and the platform's normal
        // crash handling still runs.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // Everything is caught so that a failure while reporting can never prevent the
                // forwarding below.
                try {
                    String report = build(app, throwable);
                    write(app, FILE_LAST, report);
                    append(app, FILE_HISTORY, report);
                    // Flags are committed before the upload because the upload can take up to 2.5
                    // seconds and the process may be killed while it runs.
                    markPending(app);
                    upload(report);
                } catch (Throwable ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                } else {
                    // With no handler to forward to, the process is ended directly; exit status 10
                    // is used only if killProcess returns.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                }
            }
        });
    }

    /** Logs and uploads a caught (non-fatal) exception. */
    static void reportCaught(Context ctx, Throwable throwable) {
        try {
            // Non-fatal reports go only to the history file; the last-crash file and the pending
            // and safe-mode flags are left untouched.
            String report = "caught\n" + build(ctx, throwable);
            append(ctx, FILE_HISTORY, report);
            upload(report);
        } catch (Throwable ignored) {
        }
    }

    /** Turns safe mode off after a 12 second delay on the main thread. */
    static void markHealthy(Context ctx) {
        try {
            // Safe mode is only cleared if the process stays alive for the full 12000 ms; a crash
            // inside that window keeps it on for the next launch.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSafeMode(ctx, false);
                }
            }, 12_000);
        } catch (Throwable ignored) {
        }
    }

    /** True if the previous process crashed and the user hasn't acknowledged. */
    static boolean hasPending(Context ctx) {
        try {
            SharedPreferences p = prefs(ctx);
            // Both conditions are needed: read returns an empty string when the file is missing or
            // unreadable, so a deleted report means no pending crash even if the flag is still
            // set.
            return p.getBoolean(KEY_PENDING, false) && !read(ctx, FILE_LAST).isEmpty();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Whether safe mode is currently on. */
    static boolean safeMode(Context ctx) {
        try {
            return prefs(ctx).getBoolean(KEY_SAFE, false);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * apply writes asynchronously; readers in the same process see the new value at once.
     */
    static void setSafeMode(Context ctx, boolean safe) {
        try {
            prefs(ctx).edit().putBoolean(KEY_SAFE, safe).apply();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns an empty string when no crash report exists.
     */
    static String lastReport(Context ctx) {
        return read(ctx, FILE_LAST);
    }

    /** Clears the pending crash report. */
    static void clear(Context ctx) {
        try {
            SharedPreferences.Editor editor = prefs(ctx).edit();
            editor.putBoolean(KEY_PENDING, false);
            editor.apply();
            new File(ctx.getFilesDir(), FILE_LAST).delete();
            // Clearing the report also turns off safe mode.
            setSafeMode(ctx, false);
        } catch (Throwable ignored) {
        }
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void markPending(Context ctx) {
        try {
            SharedPreferences.Editor editor = prefs(ctx).edit();
            editor.putBoolean(KEY_PENDING, true);
            // Both flags go into one editor so they are persisted together in a single commit.
            editor.putBoolean(KEY_SAFE, true);
            // commit, not apply: the process may be killed right after this returns.
            editor.commit();
        } catch (Throwable ignored) {
        }
    }

    private static String build(Context ctx, Throwable throwable) {
        // Locale.US keeps the timestamp in ASCII digits whatever the device locale is.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuilder text = new StringBuilder();
        text.append("time: ").append(format.format(new Date())).append('\n');
        text.append("app: ").append(versionName).append('\n');
        text.append("android: ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        text.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        text.append("screen: ").append(describeScreen(ctx)).append('\n');
        text.append("exception: ").append(throwable == null ? "unknown" : throwable.getClass().getName()).append('\n');
        // A throwable with a null message yields the text "null" through String.valueOf.
        text.append("message: ").append(throwable == null ? "" : String.valueOf(throwable.getMessage())).append('\n');
        if (throwable != null) {
            text.append("stack:\n").append(Log.getStackTraceString(throwable));
            Throwable cause = throwable.getCause();
            // Only the direct cause gets its own section; deeper causes appear only in the stack
            // trace text.
            if (cause != null) {
                text.append("\ncaused by: ").append(cause.getClass().getName()).append('\n');
                text.append(Log.getStackTraceString(cause));
            }
        }
        return text.toString();
    }

    private static String describeScreen(Context ctx) {
        try {
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            return metrics.widthPixels + "x" + metrics.heightPixels + "@" + metrics.density;
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    private static void write(Context ctx, String name, String content) {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE without append truncates, so the file holds only the most recent
            // report.
            out = ctx.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(content.getBytes("UTF-8"));
            out.flush();
        } catch (Throwable ignored) {
        } finally {
            try {
                if (out != null) out.close();
            } catch (Throwable ignored) {
            }
        }
    }

    private static void append(Context ctx, String name, String content) {
        FileOutputStream out = null;
        try {
            out = ctx.openFileOutput(name, Context.MODE_PRIVATE | Context.MODE_APPEND);
            // The separator precedes each entry, so the history file also begins with one.
            out.write("\n\n=====\n".getBytes("UTF-8"));
            out.write(content.getBytes("UTF-8"));
            out.flush();
        } catch (Throwable ignored) {
        } finally {
            try {
                if (out != null) out.close();
            } catch (Throwable ignored) {
            }
        }
    }

    private static String read(Context ctx, String name) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(ctx.openFileInput(name), "UTF-8"));
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so each line is re-terminated with a newline
                // and the result always ends in one.
                content.append(line).append('\n');
            }
            return content.toString();
        } catch (Throwable ignored) {
            return "";
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Runs the request on a separate thread and blocks the caller for at most 2.5 seconds.
     */
    private static void upload(final String report) {
        final Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("app_version", versionName);
                    body.put("brand", Build.MANUFACTURER + " " + Build.MODEL);
                    body.put("android", Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
                    // Only the first 12000 characters of the report are sent.
                    body.put("report", report.length() > 12000 ? report.substring(0, 12000) : report);
                    byte[] data = body.toString().getBytes("UTF-8");

                    // A system property can override the built-in endpoint.
                    connection = (HttpURLConnection) new URL(System.getProperty("sysalor.crash.endpoint", ENDPOINT)).openConnection();
                    connection.setRequestMethod("POST");
                    // Connect and read timeouts of 4 seconds each exceed the 2.5 second join, so
                    // the worker may still be running when the caller continues.
                    connection.setConnectTimeout(4000);
                    connection.setReadTimeout(4000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setRequestProperty("X-Sysalor-App-Version", versionName);

                    OutputStream output = connection.getOutputStream();
                    output.write(data);
                    output.flush();
                    output.close();

                    InputStream input = connection.getInputStream();
                    byte[] buffer = new byte[512];
                    // The response body is read and discarded.
                    while (input.read(buffer) > 0) {
                    }
                    connection.getResponseCode();
                } catch (Throwable ignored) {
                } finally {
                    try {
                        if (connection != null) connection.disconnect();
                    } catch (Throwable ignored) {
                    }
                }
            }
        });
        // Daemon status means this thread alone does not keep the JVM running.
        worker.setDaemon(true);
        worker.start();
        try {
            // Any interruption of the wait is swallowed and the method returns without waiting
            // further.
            worker.join(2500);
        } catch (Throwable ignored) {
        }
    }
}
