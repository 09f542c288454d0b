/*
 * Sends form POSTs through one shared OkHttpClient, whose per-call event listener feeds request
 * timing lines to the player log collector. postUrl2String blocks the calling thread, maps the
 * response to a PolyvNetRequestResult and appends readable progress and error lines to the two
 * lists the caller passes in.
 */
package com.easefun.polyvsdk.net;

import android.content.Context;

import com.easefun.polyvsdk.log.PLVLoggingEventListener;
import com.easefun.polyvsdk.log.TorlevoPlayerLogCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求
 */
public class PolyvNetWorker {

    /**
     * The body string is sent as given under this content type, so it must already be
     * form-encoded.
     */
    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded");

    /**
     * Each call gets its own PLVLoggingEventListener; its lines go to the player log as the
     * request metrics of the call's host.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .eventListenerFactory(new EventListener.Factory() {
                @Override
                public EventListener create(Call call) {
                    // The list must be thread-safe because the collector keeps the same list that
                    // OkHttp threads append to; it is registered under the host before any event
                    // fires.
                    final List<String> events = new CopyOnWriteArrayList<>();
                    TorlevoPlayerLogCollector.getInstance().addRequestMetric(call.request().url().host(), events);
                    return new PLVLoggingEventListener(events::add);
                }
            })
            .build();

    /**
     * POSTs the query-string body as a form to the url and reads the response as text.
     */
    public static PolyvNetRequestResult postUrl2String(Context context, PolyvNetUrlVO urlVO, String body, ArrayList<String> errorInfoList, ArrayList<String> infoList) {
        Request request = new Request.Builder()
                .url(urlVO.getUrl())
                .post(RequestBody.create(body, FORM))
                .build();
        // try-with-resources closes the response on every path; reading the body can also throw,
        // and that counts as an I/O error.
        try (Response response = client.newCall(request).execute()) {
            infoList.add(urlVO.getUrl() + " response code " + response.code());
            // Any status outside 200 to 299 is an HTTP error with a null body, even when the
            // server sent content.
            if (!response.isSuccessful()) {
                errorInfoList.add("response code " + response.code() + " " + response.message());
                return new PolyvNetRequestResult(PolyvNetRequestResult.RESULT_HTTP_ERROR, null);
            }
            return new PolyvNetRequestResult(PolyvNetRequestResult.RESULT_SUCCESS, response.body().string());
        } catch (Exception e) {
            errorInfoList.add(urlVO.getUrl() + " " + e);
            return new PolyvNetRequestResult(PolyvNetRequestResult.RESULT_IO_ERROR, null);
        }
    }
}
