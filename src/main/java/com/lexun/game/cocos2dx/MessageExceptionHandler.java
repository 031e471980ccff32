/*
 * Records crashes before the app dies. getInstance keeps a single handler, which remembers the
 * default uncaught-exception handler from the moment it was first built. uncaughtException writes
 * a plain-text report through saveReport into ErrormsgTask's report folder. It then passes the
 * exception on to that earlier handler, or prints it when there is none. A failure to save never
 * stops the exception from being passed on.
 */
package com.lexun.game.cocos2dx;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lexun.common.utils.CFileUtil;
import com.lexun.sqlt.task.ErrormsgTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a report of each uncaught exception in the folder that {@link ErrormsgTask} sends from,
 * then hands the exception on to the handler that was the default before this one.
 */
public class MessageExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "MessageExceptionHandler";
    private static MessageExceptionHandler instance;

    /**
     * Volatile because getInstance may replace it on one thread while a crash on another thread
     * reads it.
     */
    private volatile Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private MessageExceptionHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    /** The one handler; it writes its reports through the context given last. */
    public static synchronized MessageExceptionHandler getInstance(Context context) {
        // The application context is kept when there is one, so an activity passed in is not
        // itself stored.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null) {
            // The earlier handler is captured only once; later calls keep it and only swap the
            // context.
            instance = new MessageExceptionHandler(appContext, Thread.getDefaultUncaughtExceptionHandler());
        } else {
            instance.context = appContext;
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveReport(thread, ex);
        } catch (Throwable t) {
            Log.e(TAG, "crash report not saved", t);
        }
        // Passing the exception on leaves whatever handler came before in charge of what happens
        // to the process.
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, ex);
        } else {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace();
        }
    }

    private void saveReport(Thread thread, Throwable ex) throws IOException {
        Context context = this.context;
        Date now = new Date();
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US).format(now));
        out.println("thread: " + thread.getName() + " (" + thread.getId() + ")");
        out.println("app: " + context.getPackageName() + " " + versionName(context));
        out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")");
        out.println();
        ex.printStackTrace(out);
        out.flush();

        File dir = ErrormsgTask.getReportDir(context);
        // Making the folder here lets the first crash be saved even if nothing else created the
        // folder.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        // The millisecond time plus the random token from CFileUtil keeps two reports from the
        // same moment apart. The time right after "crash_" lets ErrormsgTask's path sort send them
        // in time order.
        File report = new File(dir, "crash_" + now.getTime() + "_" + CFileUtil.getRandNum() + ".log");
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(report), StandardCharsets.UTF_8);
        try {
            writer.write(text.toString());
        } finally {
            writer.close();
        }
    }

    private static String versionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package record costs only the version, which the report shows as "?".
            return "?";
        }
    }
}
