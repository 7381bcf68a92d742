/*
 * Wraps one native ad entry for display. load() runs on its own thread and downloads the icon and
 * then the image, each only if its preload flag is set. Every event is posted to the listener on
 * the main thread and dropped after destroy(). Assets not preloaded are downloaded when
 * displayIcon or displayImage first needs them. The preload flags must be set before load() to
 * take effect.
 */
package com.brarotra.sdk.internal.common.ads.native_ad.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brarotra.sdk.internal.common.ads.AdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad.BraroTraNativeAdData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.function.Consumer;

/**
 * Loads one native ad entry: downloads its icon and image off the main thread (at load while
 * preloading, else when displayed) and reports to its listener on the main thread.
 */
public class NativeAdController implements AdData {
    public final BraroTraNativeAdData info;
    private final NativeAdControllerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because these flags and the bitmaps are written on one thread and read on download
     * threads or the main thread.
     */
    private volatile boolean preloadIcon = true;
    private volatile boolean preloadImage = true;
    private volatile Bitmap icon;
    private volatile Bitmap image;
    private volatile boolean destroyed;

    NativeAdController(BraroTraNativeAdData info, NativeAdControllerListener listener) {
        this.info = info;
        this.listener = listener;
    }

    public String getId() {
        return info.requestId;
    }

    @Override
    public String getCreativeId() {
        return info.creativeId;
    }

    /**
     * Downloads what is preloaded, then reports load success, or failure when a download failed
     */
    public void load(Context context) {
        new Thread(() -> {
            // Short-circuits: if the icon fails, the image is not downloaded and the load fails.
            // With both flags off it succeeds with no download.
            boolean loaded = (!preloadIcon || download(true) != null)
                    && (!preloadImage || download(false) != null);
            report(ad -> {
                if (loaded) {
                    listener.onLoadSuccess(ad);
                } else {
                    listener.onLoadFailed(ad, "asset download failed");
                }
            });
        }).start();
    }

    /**
     * Downloads the icon or the image and keeps it, reporting start, success or failure
     *
     * @return the bitmap, or null when the download failed
     */
    private Bitmap download(boolean isIcon) {
        // Each download reports start, then success or failure, to the listener.
        report(isIcon ? listener::onIconLoadStart : listener::onImageLoadStart);
        Bitmap bitmap = null;
        try (InputStream in = new URL(isIcon ? info.iconUrl : info.imageUrl).openStream()) {
            // decodeStream returns null for data it cannot decode, which counts as a failure like
            // an IOException.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The field is overwritten even with null, so getIcon or getImage return null after a
        // failed download.
        if (isIcon) {
            icon = bitmap;
        } else {
            image = bitmap;
        }
        if (bitmap == null) {
            report(isIcon ? listener::onIconLoadFailed : listener::onImageLoadFailed);
        } else {
            report(isIcon ? listener::onIconLoadSuccess : listener::onImageLoadSuccess);
        }
        return bitmap;
    }

    private void report(Consumer<NativeAdController> event) {
        // Posted to the main thread; the destroyed check runs at delivery, so events already
        // queued when destroy() is called are dropped.
        handler.post(() -> {
            if (!destroyed) {
                event.accept(this);
            }
        });
    }

    private void display(boolean isIcon, ImageView container) {
        Bitmap bitmap = isIcon ? icon : image;
        // A preloaded or earlier downloaded bitmap is shown at once; otherwise it is downloaded
        // now, with its start and result events.
        if (bitmap != null) {
            container.setImageBitmap(bitmap);
        } else {
            new Thread(() -> {
                Bitmap downloaded = download(isIcon);
                // A failed download sets null, leaving the container empty.
                handler.post(() -> container.setImageBitmap(downloaded));
            }).start();
        }
    }

    public void displayIcon(ImageView container) {
        display(true, container);
    }

    public void displayImage(ImageView container) {
        display(false, container);
    }

    public void preloadIcon(boolean enabled) {
        preloadIcon = enabled;
    }

    public void preloadImage(boolean enabled) {
        preloadImage = enabled;
    }

    /**
     * Reports show, and opens the click URL when the view is clicked
     */
    public void registerView(View view) {
        // Called directly on the caller's thread, not through report, so it is not suppressed
        // after destroy().
        listener.onShow(this);
        view.setOnClickListener(v -> {
            // FLAG_ACTIVITY_NEW_TASK is added because the view's context need not be an Activity.
            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.clickUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            listener.onClick(this);
        });
    }

    public void unregisterView(View view) {
        view.setOnClickListener(null);
        // setOnClickListener leaves the view clickable even for null, so clickable is turned off
        // explicitly.
        view.setClickable(false);
    }

    public void destroy() {
        // Later posted events are dropped, and the cached bitmaps are released.
        destroyed = true;
        icon = null;
        image = null;
    }

    public String getTitle() {
        return info.title;
    }

    public String getText() {
        return info.text;
    }

    public String getCta() {
        return info.cta;
    }

    public float getRating() {
        return info.rating;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getIconUrl() {
        return info.iconUrl;
    }

    public String getImageUrl() {
        return info.imageUrl;
    }
}
