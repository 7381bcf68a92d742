/*
 * Fetches a zone's ads over HTTP for the native and interstitial ad types. loadAd stores the
 * caller's callback in a static map under a new request id and starts this service with the id,
 * zone and format. onHandleIntent runs on the IntentService worker thread and builds the request
 * URL. It reads and parses the body, then posts the result to the main thread. There the callback
 * is taken out of the map and called once, with onError or onSuccess.
 */
package com.brarotra.sdk.common.server;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brarotra.sdk.common.BraroTra;
import com.brarotra.sdk.internal.server.callback.ServerCallback;
import com.brarotra.sdk.internal.server.request.impl.data.LoadAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad.BraroTraNativeAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial.BraroTraInterstitialAdData;
import com.brarotra.sdk.internal.server.response.BaseResponse;
import com.brarotra.sdk.internal.server.response.impl.BaseLoadAdSuccessResponse;
import com.brarotra.sdk.internal.server.response.impl.ErrorResponse;
import com.brarotra.sdk.internal.server.response.impl.LoadInterstitialSuccessResponse;
import com.brarotra.sdk.internal.server.response.impl.LoadNativeSuccessResponse;
import com.brarotra.sdk.internal.util.Logger;
import com.brarotra.sdk.internal.util.ManifestUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the ad server for a zone's ads off the main thread, and hands its answer to the caller's
 * callback on the main thread. The host app declares it in its AndroidManifest.xml.
 */
public class BraroTraService extends IntentService {
    /**
     * The meta-data that points the SDK at its ad server
     */
    public static final String SERVER_URL = "com.brarotra.sdk.SERVER_URL";
    private static final String EXTRA_REQUEST_ID = "request_id";
    private static final String EXTRA_ZONE_ID = "zone_id";
    private static final String EXTRA_FORMAT = "format";

    /**
     * Ids start at 1, so the default of 0 for a missing extra matches no stored callback.
     */
    private static final AtomicInteger nextRequestId = new AtomicInteger(1);
    /**
     * A concurrent map, because callbacks are put in on the caller's thread and taken out on the
     * main thread; each entry is removed when its answer is delivered.
     */
    private static final Map<Integer, ServerCallback> callbacks = new ConcurrentHashMap<>();

    public BraroTraService() {
        super("BraroTraService");
    }

    public static String getServerUrl(Context context) {
        return ManifestUtils.getMetaData(context, SERVER_URL);
    }

    public static void loadNativeAd(Context context, LoadAdData loadAdData, ServerCallback callback) {
        loadAd(context, loadAdData, "native", callback);
    }

    public static void loadInterstitialAd(Context context, LoadAdData loadAdData, ServerCallback callback) {
        loadAd(context, loadAdData, "interstitial", callback);
    }

    private static void loadAd(Context context, LoadAdData loadAdData, String format, ServerCallback callback) {
        int requestId = nextRequestId.getAndIncrement();
        callbacks.put(requestId, callback);
        // Only the id, zone and format travel in the intent; the callback stays in the map and is
        // looked up by id.
        context.startService(new Intent(context, BraroTraService.class)
                .putExtra(EXTRA_REQUEST_ID, requestId)
                .putExtra(EXTRA_ZONE_ID, loadAdData.zoneId)
                .putExtra(EXTRA_FORMAT, format));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final int requestId = intent.getIntExtra(EXTRA_REQUEST_ID, 0);
        final String format = intent.getStringExtra(EXTRA_FORMAT);
        // Starts as an error, so any status other than 200 is delivered through onError, for
        // example 204 with its body.
        BaseResponse response = new ErrorResponse();
        try {
            // For zone 5, format interstitial and request 3, the URL is the server URL followed by
            // /ad?zone=5&format=interstitial&request=3&testing=…&coppa=…&dnt=…, with the three
            // flags read from BraroTra.
            HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl(this)
                    + "/ad?zone=" + intent.getIntExtra(EXTRA_ZONE_ID, 0) + "&format=" + format
                    + "&request=" + requestId + "&testing=" + BraroTra.isTesting()
                    + "&coppa=" + BraroTra.isCoppa() + "&dnt=" + BraroTra.isDnt()).openConnection();
            int statusCode = connection.getResponseCode();
            // Statuses of 400 and above have their body on the error stream, since
            // HttpURLConnection.getInputStream throws for them.
            String body = read(statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (statusCode == 200) {
                response = parse(format, body);
            }
            response.statusCode = statusCode;
            response.responseString = body;
        } catch (IOException | JSONException e) {
            Logger.log("ad request failed: " + e, true);
            response = new ErrorResponse();
            response.responseString = e.toString();
        }
        // Set on every path so the main-thread step can find the callback.
        response.requestId = requestId;
        final BaseResponse answer = response;
        new Handler(Looper.getMainLooper()).post(() -> {
            ServerCallback callback = callbacks.remove(requestId);
            // An id with no stored callback is dropped.
            if (callback == null) {
                return;
            }
            // Only onError and onSuccess are ever called from here.
            if (answer instanceof ErrorResponse) {
                callback.onError(answer);
            } else {
                callback.onSuccess(answer);
            }
        });
    }

    private static BaseLoadAdSuccessResponse parse(String format, String body) throws JSONException {
        // Any format other than "native" is parsed as interstitial.
        boolean isNative = "native".equals(format);
        BaseLoadAdSuccessResponse response = isNative
                ? new LoadNativeSuccessResponse() : new LoadInterstitialSuccessResponse();
        JSONObject json = new JSONObject(body);
        // A missing responseId or ads key throws JSONException, which onHandleIntent turns into an
        // error.
        response.responseId = json.getString("responseId");
        JSONArray ads = json.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            response.ads.add(isNative ? new BraroTraNativeAdData(ad) : new BraroTraInterstitialAdData(ad));
        }
        return response;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream, such as an error status with no body, yields an empty string.
        if (in != null) {
            byte[] buffer = new byte[4096];
            // Stops when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toString("UTF-8");
    }
}
