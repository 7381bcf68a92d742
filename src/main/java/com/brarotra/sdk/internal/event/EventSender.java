/*
 * Posts URL-encoded forms to paths on the ad server on one background thread, and sends AdEvent
 * through this as well. init must store a context first: send uses that stored context, and post
 * drops the call when its context is null. The form is built on the caller's thread and only the
 * network call runs on the executor, where an I/O failure is logged and lost.
 */
package com.brarotra.sdk.internal.event;

import android.content.Context;

import com.brarotra.sdk.common.server.BraroTraService;
import com.brarotra.sdk.internal.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the ad events to the ad server's event endpoint, off the main thread
 */
public class EventSender {
    /**
     * One worker thread, so posts go out one at a time, in the order they were sent.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because init and send may run on different threads.
     */
    private static volatile Context context;

    public static void init(Context context) {
        if (context != null) {
            // The application context is kept so that no activity outlives its screen here; a null
            // context leaves the old value in place.
            EventSender.context = context.getApplicationContext();
        }
    }

    public static void send(AdEvent event) {
        Logger.log("event " + event.event);
        // Before init the stored context is null, so the event is dropped without a word.
        post(context, "/event", "session", event.sessionId, "response", event.responseId,
                "zone", event.zoneId, "format", event.adFormat, "event", event.event,
                "creative", event.creativeId, "app", event.app);
    }

    /**
     * Posts the form of name and value pairs to the ad server's path; a failure is only logged
     */
    public static void post(Context context, String path, Object... namesAndValues) {
        // Without a context there is no server URL, so nothing is sent.
        if (context == null) {
            return;
        }
        final String url = BraroTraService.getServerUrl(context) + path;
        final StringBuilder form = new StringBuilder();
        try {
            // Arguments alternate name, value: ("id", "r1", "type", "request") gives
            // "id=r1&type=request". Names go in as given, values are URL-encoded, and a null value
            // becomes empty, as in "creative=".
            for (int i = 0; i < namesAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                        .append(namesAndValues[i + 1] == null ? ""
                                : URLEncoder.encode(String.valueOf(namesAndValues[i + 1]), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is a charset every Java runtime must support, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        // url and form are final, so the task reads the values built above.
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                // Reading the status makes the request complete; the body and the code are
                // ignored.
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                // Forced, so the failure shows even outside debug mode.
                Logger.log("post " + path + " failed: " + e, true);
            }
        });
    }
}
