/*
 * Uploads saved crash reports. Callers build it with an activity and may add a context, an
 * application and a listener through the chained setters before calling exec. exec lists
 * getReportDir, sorts the files by path and starts one background thread. That thread POSTs each
 * file's bytes as UTF-8 text and parses the JSON reply into a BaseJsonBean. Each result, null on
 * any failure, goes to deliver, which reposts it on the main looper.
 */
package com.lexun.sqlt.task;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lexun.sqlt.lexunframemessageback.bean.BaseJsonBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Sends the saved crash reports to the report server, one POST per file, off the main thread, and
 * tells the listener on the main thread how each went.
 */
public class ErrormsgTask {
    private static final String TAG = "ErrormsgTask";
    private static final String REPORT_DIR = "errormsg";
    /**
     * System property that overrides the report address; it is read again for every send.
     */
    private static final String SERVER_KEY = "lexun.report.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8360/report";
    private static final int TIMEOUT_MS = 15000;

    public interface OnPostErrorMessageOverListener {
        /** info is null when the report could not be sent; filepath is the report's file. */
        void onOver(BaseJsonBean info, String filepath);
    }

    private final Activity activity;
    private Context context;
    private Application app;
    private OnPostErrorMessageOverListener listener;

    public ErrormsgTask(Activity activity) {
        this.activity = activity;
    }

    public ErrormsgTask setContext(Context context) {
        this.context = context;
        return this;
    }

    public ErrormsgTask setApp(Application app) {
        this.app = app;
        return this;
    }

    public ErrormsgTask setListener(OnPostErrorMessageOverListener listener) {
        this.listener = listener;
        return this;
    }

    /** The folder that crash reports are saved in and sent from. */
    public static File getReportDir(Context context) {
        return new File(context.getFilesDir(), REPORT_DIR);
    }

    public void exec() {
        // The first of context, application and activity that is set gives the files folder; with
        // none set, nothing is sent.
        Context base = context != null ? context : app != null ? app : activity;
        if (base == null) {
            return;
        }
        final File[] reports = getReportDir(base).listFiles();
        if (reports == null || reports.length == 0) {
            return;
        }
        // Sorting by path puts the crash_ files in time order, since their names start with a
        // millisecond time of the same length.
        Arrays.sort(reports);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Files are sent one at a time, so a slow or silent server can hold up the rest by
                // the connect and read timeouts for each file.
                for (File report : reports) {
                    // Skips any subfolders in the report folder.
                    if (report.isFile()) {
                        deliver(send(report), report.getAbsolutePath());
                    }
                }
            }
        }, TAG).start();
    }

    private BaseJsonBean send(File report) {
        HttpURLConnection connection = null;
        try {
            byte[] body = read(report);
            URL url = new URL(System.getProperty(SERVER_KEY, DEFAULT_SERVER));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            // Sends the known length up front rather than buffering or chunking the body.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status other than 200 counts as not sent, and no body is read.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "report server answered " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            JSONObject answer;
            try {
                answer = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
            BaseJsonBean info = new BaseJsonBean();
            // Missing fields take defaults, so a reply of {} gives result 0 and an empty msg,
            // which the listener sees as refused rather than null.
            info.result = answer.optInt("result", 0);
            info.msg = answer.optString("msg", "");
            if (info.result != 1) {
                Log.w(TAG, "report " + report.getName() + " refused: " + info.msg);
            }
            return info;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "report " + report.getName() + " not sent", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void deliver(final BaseJsonBean info, final String path) {
        // The listener is read once per report, so a listener set later applies only to reports
        // not yet delivered.
        final OnPostErrorMessageOverListener target = listener;
        if (target == null) {
            return;
        }
        // Posting to the main looper lets the listener touch the UI; with no listener the result
        // is dropped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onOver(info, path);
            }
        });
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    /**
     * Reads to the end of the stream in 4 KB chunks, keeping only the n bytes actually read into
     * each chunk.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
