/*
 * Polls the device log for IJKMEDIA error lines on one background thread and reports new lines in
 * batches. After start() creates the scheduler, each tick runs logcat through execCommand, whose
 * ExecThread pair drains the process output into a list. collectLogs then drops ignored lines and
 * appends the rest to logBuffer without duplicates. Every third tick, if the newest buffered line
 * differs from the last one reported, it saves that line to preferences, optionally writes a log
 * file, and hands the buffer to the player log collector. The buffer is then cleared. The one
 * instance is shared through getInstance().
 */
package com.easefun.polyvsdk.log;

import com.easefun.polyvsdk.util.TorlevoSharedPreferences;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PLVIJKLogTracker {

    // <editor-fold defaultstate="collapsed" desc="变量">
    private static final String TAG = "PLVIJKLogTracker";
    /**
     * Created once by the first start() call and never replaced, so later start() calls cannot
     * start a second polling loop.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Passed only to the log file builder; the polling in collectLogs runs its own logcat command
     * string.
     */
    private static final String LOGCAT_COMMAND = "logcat -d -v time -t 50 IJKMEDIA:I *:S";
    private PolyvStatisticsBase statistics;
    /**
     * Delay between the end of one poll and the start of the next. With the every-third-tick
     * check, a report can happen at most about every 10 s (3 × 3333 ms, plus the time logcat
     * takes).
     */
    private final long intervalMillis = 3333;
    /**
     * A line is dropped if it contains any of these as a case-sensitive substring, anywhere in the
     * line.
     */
    private final List<String> ignoredMessages = Arrays.asList(
            "beginning of",
            "Option audio_cache_ptr not found",
            "Option ijkapplication not found",
            "SDL_Overlay(ffmpeg): overlay_free_l",
            "didn't call SDL_JNI_DetachThreadEnv() explicity");

    /**
     * Unique lines gathered since the last every-third-tick check, kept in arrival order; only
     * collectLogs reads or changes it, and only on the scheduler thread.
     */
    private final List<String> logBuffer = new ArrayList<>();
    /**
     * Incremented before each poll, so the first poll sees 1 and the checks fall on ticks 3, 6, 9
     * and so on.
     */
    private long tickCount = 0;

    private boolean logEnabled = false;

    private boolean saveLogFile = false;

    /**
     * Newest line already reported. Because it is compared with the buffer's last line, an
     * unchanged log produces no repeat report.
     */
    private String lastLogLine = null;
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="单例、构造">
    private PLVIJKLogTracker() {
        // Loads the line stored by saveIjkLog, so a log that has not changed since an earlier run
        // is not reported again.
        lastLogLine = TorlevoSharedPreferences.getIjkLog(TorlevoSharedPreferences.getCurrentApplication());
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance() first touches this class, and the JVM's
     * class initialisation makes that happen once.
     */
    private static class Holder {
        private static final PLVIJKLogTracker INSTANCE = new PLVIJKLogTracker();
    }

    public static PLVIJKLogTracker getInstance() {
        return PLVIJKLogTracker.Holder.INSTANCE;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="公共方法">
    public void start(PolyvStatisticsBase statistics, boolean logEnabled, boolean saveLogFile) {
        // These fields are overwritten on every call, and the next tick that builds a log file
        // uses the new values.
        this.statistics = statistics;
        this.logEnabled = logEnabled;
        this.saveLogFile = saveLogFile;
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // Initial delay 0 runs the first poll at once. A fixed delay means a slow logcat run
            // pushes later polls back instead of overlapping them.
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    collectLogs();
                }
            }, 0, intervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    private void collectLogs() {
        tickCount++;
        List<String> results = new ArrayList<>();
        // "-d" makes logcat dump the current log and exit, so every poll re-reads lines seen
        // earlier; stdout and stderr lines both land in results.
        execCommand("logcat -d -v time IJKMEDIA:E *:S", results);
        // Walks backwards so that remove(i) only shifts elements that have already been checked.
        for (int i = results.size() - 1; i >= 0; i--) {
            String line = results.get(i);
            boolean ignored = false;
            for (String ignoredMessage : ignoredMessages) {
                if (line.contains(ignoredMessage)) {
                    ignored = true;
                    break;
                }
            }
            if (ignored) {
                results.remove(i);
            }
        }
        for (int i = 0; i < results.size(); i++) {
            String line = results.get(i);
            // This de-duplication is what stops re-read lines from piling up across the ticks
            // between clears.
            if (!logBuffer.contains(line)) {
                logBuffer.add(line);
            }
        }
        if (logBuffer.size() != 0) {
            // Example: ticks 1 and 2 only gather lines; tick 3 runs the check and clears the
            // buffer; tick 4 starts gathering again.
            if (tickCount % 3 == 0) {
                // Only the last line is compared. If it matches lastLogLine, nothing is reported,
                // although earlier lines in the buffer may differ.
                if (!logBuffer.get(logBuffer.size() - 1).equals(lastLogLine)) {
                    // 最后一条发生变化，说明还没记录
                    lastLogLine = logBuffer.get(logBuffer.size() - 1);
                    // 保存日志
                    TorlevoSharedPreferences.saveIjkLog(TorlevoSharedPreferences.getCurrentApplication(), lastLogLine);
                    if (saveLogFile) {
                        // Receives the live logBuffer together with the flags and statistics from
                        // the latest start() call.
                        TorlevoBuildLogFileRunnable buildLogFileRunnable = new TorlevoBuildLogFileRunnable(
                                2,
                                LOGCAT_COMMAND, logEnabled,
                                statistics,
                                logBuffer,
                                null,
                                null,
                                TorlevoSharedPreferences.getCurrentApplication());
                        // Called directly rather than on another thread, so building the file runs
                        // on the scheduler thread and delays the next poll.
                        buildLogFileRunnable.run();
                    }
                    // 添加到日志收集
                    TorlevoPlayerLogCollector.getInstance().addIJKConsoleLog(logBuffer);
                }
                // Runs on every third tick whether or not anything was reported, so the buffer
                // never holds more than three polls' lines.
                logBuffer.clear();
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="内部方法">
    private static class ExecThread extends Thread {
        /**
         * Stream to read line by line until it ends; the thread reads it to completion even if no
         * list was given.
         */
        InputStream input;
        boolean isError;
        List<String>[] results;

        /**
         * Only results[0] is used; an empty varargs array is allowed.
         */
        ExecThread(InputStream input, boolean isError, List<String>... results) {
            this.input = input;
            this.isError = isError;
            this.results = results;
        }

        @Override
        public void run() {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(input));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Only the first list receives lines. With no list passed, the stream is still
                    // read to the end and the lines are discarded. The output and error readers
                    // share the list, so each add holds its lock.
                    if (results != null && results.length > 0)
                        synchronized (results[0]) {
                            results[0].add(line);
                        }
                }
            } catch (Exception e) {
                TorlevoCommonLog.exception(e);
            } finally {
                // Closing the reader also closes the wrapped process stream.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    private static boolean execCommand(String command, List<String>... results) {
        return execCommand(new String[]{command}, results);
    }

    /**
     * Returns true only if the process ran and exited with status 0; any exception along the way
     * is printed and the method goes on to the exit-value check.
     */
    private static boolean execCommand(String[] commands, List<String>... results) {
        Process process = null;
        try {
            // A single string goes through exec(String), which splits it on whitespace into
            // arguments; the array form passes each element as one argument.
            if (commands.length == 1) {
                process = Runtime.getRuntime().exec(commands[0]);
            } else {
                process = Runtime.getRuntime().exec(commands);
            }
            // Both streams are drained on their own threads, so neither pipe can fill up and block
            // the process while the other is being read.
            ExecThread inputThread = new ExecThread(process.getInputStream(), false, results);
            ExecThread errorThread = new ExecThread(process.getErrorStream(), true, results);
            inputThread.start();
            errorThread.start();
            process.waitFor();
            // Joining after waitFor ensures every line is in results before the caller reads the
            // list.
            inputThread.join();
            errorThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If exec itself threw, process is still null and the call counts as failed with exit
        // value 1.
        int exitValue = process != null ? process.exitValue() : 1;
        return exitValue == 0;
    }
    // </editor-fold>


    private static String formatElapsed(long start) {
        // Example: a start 1500 ms ago gives elapsed 1.5 and the string "(1.5s)".
        float elapsed = (System.currentTimeMillis() - start) / 1000.0f;
        return "(" + elapsed + "s)";
    }

    private static void logDebug(String message) {
        TorlevoCommonLog.d(TAG, message);
    }
}
