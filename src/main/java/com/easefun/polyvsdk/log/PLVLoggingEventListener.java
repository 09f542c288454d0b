/*
 * Logs each OkHttp call lifecycle event, such as proxy selection, DNS, connect, TLS, request and
 * response phases, end, failure and cancel, through an HttpLoggingInterceptor.Logger. callStart
 * records a nanoTime base and writes one line with a wall-clock timestamp and the URL. Every later
 * event goes through logWithTime, which prefixes the elapsed milliseconds since that base. The
 * base is one field on the instance, so the offsets are measured from the most recent callStart
 * this listener saw.
 */
package com.easefun.polyvsdk.log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * http log
 */
public final class PLVLoggingEventListener extends EventListener {
    /**
     * Set by callStart and read by logWithTime; it stays 0 until the first callStart.
     */
    private long callStartNanos;

    /**
     * Month-day and time down to milliseconds, in the device locale; used only for the callStart
     * line.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());


    private final HttpLoggingInterceptor.Logger logger;

    /**
     * Every formatted event line goes to this logger; this class does no output of its own.
     */
    public PLVLoggingEventListener(HttpLoggingInterceptor.Logger logger) {
        this.logger = logger;
    }

    @Override public void callStart(Call call) {
        callStartNanos = System.nanoTime();
        // Measured immediately after the base is set, so this is close to 0 ms; the wall-clock
        // prefix is what dates the call.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - callStartNanos);
        logger.log(dateFormat.format(new Date(System.currentTimeMillis())) + "[" + tookMs + " ms] " + call.request().url());
    }

    @Override public void proxySelectStart(Call call, HttpUrl url) {
        logWithTime("proxySelectStart: " + url);
    }

    @Override public void proxySelectEnd(Call call, HttpUrl url, List<Proxy> proxies) {
        logWithTime("proxySelectEnd: " + proxies);
    }

    @Override public void dnsStart(Call call, String domainName) {
        logWithTime("dnsStart: " + domainName);
    }

    /**
     * Logs the resolved address list, not the queried name given to dnsStart.
     */
    @Override public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        logWithTime("dnsEnd: " + inetAddressList);
    }

    @Override public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        logWithTime("connectStart: " + inetSocketAddress + " " + proxy);
    }

    @Override public void secureConnectStart(Call call) {
        logWithTime("secureConnectStart");
    }

    @Override public void secureConnectEnd(Call call, Handshake handshake) {
        logWithTime("secureConnectEnd: " + handshake);
    }

    @Override public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                                     Protocol protocol) {
        logWithTime("connectEnd: " + protocol);
    }

    @Override public void connectFailed(
            Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        logWithTime("connectFailed: " + protocol + " " + ioe);
    }

    @Override public void connectionAcquired(Call call, Connection connection) {
        logWithTime("connectionAcquired: " + connection);
    }

    @Override public void connectionReleased(Call call, Connection connection) {
        logWithTime("connectionReleased");
    }

    @Override public void requestHeadersStart(Call call) {
        logWithTime("requestHeadersStart");
    }

    @Override public void requestHeadersEnd(Call call, Request request) {
        logWithTime("requestHeadersEnd");
    }

    @Override public void requestBodyStart(Call call) {
        logWithTime("requestBodyStart");
    }

    @Override public void requestBodyEnd(Call call, long byteCount) {
        logWithTime("requestBodyEnd: byteCount=" + byteCount);
    }

    @Override public void requestFailed(Call call, IOException ioe) {
        logWithTime("requestFailed: " + ioe);
    }

    @Override public void responseHeadersStart(Call call) {
        logWithTime("responseHeadersStart");
    }

    @Override public void responseHeadersEnd(Call call, Response response) {
        // Only the HTTP status code is logged, not headers.
        logWithTime("responseHeadersEnd: " + response.code());
    }

    @Override public void responseBodyStart(Call call) {
        logWithTime("responseBodyStart");
    }

    @Override public void responseBodyEnd(Call call, long byteCount) {
        logWithTime("responseBodyEnd: byteCount=" + byteCount);
    }

    @Override public void responseFailed(Call call, IOException ioe) {
        logWithTime("responseFailed: " + ioe);
    }

    @Override public void callEnd(Call call) {
        logWithTime("callEnd");
    }

    @Override public void callFailed(Call call, IOException ioe) {
        logWithTime("callFailed: " + ioe);
    }

    @Override public void canceled(Call call) {
        logWithTime("canceled");
    }

    /**
     * Example: if callStart read nanoTime T and this event arrives at T + 25,000,000 ns, the line
     * reads "[25 ms] " followed by the message; toMillis truncates fractions.
     */
    private void logWithTime(String message) {
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - callStartNanos);
        logger.log("[" + tookMs + " ms] " + message);
    }
}
