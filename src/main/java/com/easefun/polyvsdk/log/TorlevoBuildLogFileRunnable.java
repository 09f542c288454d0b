/*
 * Writes one log file each time it runs, on whatever thread executes it: a header line with the
 * command, an optional statistics line, then the copied lines, each ending in a newline. The file
 * is named after the current time in milliseconds and placed in a folder per log type, and write
 * failures go to TorlevoCommonLog instead of the caller.
 */
package com.easefun.polyvsdk.log;

import android.content.Context;

import com.easefun.polyvsdk.vo.log.PolyvStatisticsBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the given lines to a log file under the app's files dir: torlevo_log/&lt;logType&gt;/&lt;time&gt;.txt.
 */
public class TorlevoBuildLogFileRunnable implements Runnable {

    private static final String TAG = "TorlevoBuildLogFileRunnable";
    private final int logType;
    private final String command;
    private final boolean logEnabled;
    private final PolyvStatisticsBase statistics;
    private final List<String> lines;
    private final Context context;

    /**
     * The lines are copied, so the caller may clear its list right after.
     * throwable and extraInfo are not written: the tracker passes null for both.
     */
    public TorlevoBuildLogFileRunnable(int logType, String command, boolean logEnabled, PolyvStatisticsBase statistics, List<String> lines, Throwable throwable, String extraInfo, Context context) {
        this.logType = logType;
        this.command = command;
        this.logEnabled = logEnabled;
        this.statistics = statistics;
        this.lines = new ArrayList<>(lines);
        this.context = context;
    }

    @Override
    public void run() {
        // Without a context there is no files dir, so nothing is written.
        if (context == null) {
            return;
        }
        File file;
        // If a file for this millisecond already exists, the loop rebuilds the name until the
        // clock moves on, so a run does not reuse a name already on disk.
        do {
            file = new File(context.getFilesDir(), "torlevo_log" + File.separator + logType + File.separator + System.currentTimeMillis() + ".txt");
        } while (file.exists());
        StringBuilder text = new StringBuilder(command).append('\n');
        if (statistics != null) {
            text.append(statistics).append('\n');
        }
        for (String line : lines) {
            text.append(line).append('\n');
        }
        // Creates torlevo_log and the logType folder on first use; a failed mkdirs surfaces as the
        // FileOutputStream exception below.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            if (logEnabled) {
                TorlevoCommonLog.d(TAG, "log file " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            TorlevoCommonLog.exception(e);
        }
    }
}
