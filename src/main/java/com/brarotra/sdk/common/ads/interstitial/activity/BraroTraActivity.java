/*
 * Shows an interstitial HTML ad full screen. start packs the parcelable ad data into a nested
 * bundle in the launch intent, and onCreate unpacks it, builds an AdContentController for the HTML
 * and wraps its view in a CloseableAdLayout. Web view events from ActivityWebViewListener move the
 * close button, enable or disable closing, and inject appear and close scripts into the page. The
 * close button, the back key and the page's own close request each report closing before the
 * activity finishes. Pause, resume and destroy are forwarded to the controller, and preLoadHtml is
 * a separate way to load HTML ahead of time.
 */
package com.brarotra.sdk.common.ads.interstitial.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;

import com.brarotra.sdk.internal.common.AdBaseActivity;
import com.brarotra.sdk.internal.common.ads.layout.CloseListener;
import com.brarotra.sdk.internal.common.ads.layout.CloseableAdLayout;
import com.brarotra.sdk.internal.common.ads.web.AdContentController;
import com.brarotra.sdk.internal.common.ads.web.properties.AdOrientation;
import com.brarotra.sdk.internal.common.ads.web.properties.CloseButtonStyle;
import com.brarotra.sdk.internal.common.ads.web.view.AdWebViewListener;
import com.brarotra.sdk.internal.common.ads.web.view.HtmlAdLoader;
import com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial.BraroTraInterstitialAdData;

import java.net.URI;

/**
 * Ad activity for interstitial web ads.
 */
public class BraroTraActivity extends AdBaseActivity {
	private final static String CLASS_NAME = BraroTraActivity.class.getName();
	/**
	 * Used both as the intent extra key and as the key inside the nested bundle, so onCreate reads
	 * it back with the same two lookups.
	 */
	public final static String EXTRA_INTERSTITIAL_DATA = CLASS_NAME + ".interstitial_data";

	private BraroTraInterstitialAdData adData;
	private AdContentController contentController;
	private CloseableAdLayout closeableLayout;

	/**
	 * Preloads the HTML
	 *
	 * @param context Application or Activity context
	 * @param adHtml  HTML/Javascript to pre-load
	 * @param debug   debug flag passed to the loader
	 * @param adViewListener AdWebView listener to receive notifications of its actions
	 */
	public static HtmlAdLoader preLoadHtml(Context context, String adHtml, boolean debug, AdWebViewListener adViewListener) {
		// Passes CloseButtonStyle.NONE, so the loader is asked for no close button style of its
		// own.
		return HtmlAdLoader.preload(context, adHtml, debug, CloseButtonStyle.NONE, adViewListener);
	}

	/**
	 * Starts the interstitial activity
	 *
	 * @param context Application or Activity context
	 * @param adData  interstitial ad data
	 */
	public static void start(Context context, BraroTraInterstitialAdData adData, IBraroTraActivityListener activityListener) {
		Intent intent = new Intent(context, BraroTraActivity.class);
		Bundle intentBundle = new Bundle();
		// The parcelable goes into its own Bundle under the same key, which is why onCreate calls
		// getBundleExtra before getParcelable.
		intentBundle.putParcelable(EXTRA_INTERSTITIAL_DATA, adData);
		intent.putExtra(EXTRA_INTERSTITIAL_DATA, intentBundle);
		startWithListener(context, intent, activityListener);
	}
	
	/**
	 * Listener to respond to web view events.
	 */
	private class ActivityWebViewListener implements AdWebViewListener {
		/**
		 * Opening links, orientation properties, video playback, the custom close flag, picture
		 * storing and calendar events are all ignored here.
		 */
		@Override
		public void onOpen(String uri) {
			// do nothing
		}

		@Override
		public void onSetOrientationProperties(boolean allowOrientationChange, AdOrientation forceOrientation) {
			// do nothing
		}

		@Override
		public void onResize(int maxWidth, int heightPercent, int widthDp, int heightDp, int closeButtonLocation, boolean allowOffscreen) {
			// Only the requested close button location is used, as the gravity of the layout's
			// close control; the size and offscreen arguments are dropped.
			closeableLayout.setCloseGravity(closeButtonLocation);
		}

		@Override
		public void onPlayVideo(String uri) {
			// do nothing
		}

		@Override
		public void onUseCustomClose(boolean useCustomClose) {
			// do nothing
		}

		@Override
		public void onStorePicture(String resolveUri) {
			// do nothing
		}

		@Override
		public void onCreateCalendarEvent(String resolveUri) {
			// do nothing
		}

		@Override
		public boolean onJsAlert(String message, JsResult result) {
			// Returns false, reporting the alert as not handled by this listener; onConsoleMessage
			// does the same for console output.
			return false;
		}

		@Override
		public void onCustomCloseChanged(boolean mayClose) {
			// The page turns closing on or off; onBackPressed checks the same flag, so a disabled
			// close also blocks the back key.
			closeableLayout.setCloseEnabled(mayClose);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			return false;
		}

		@Override
		public void onClose() {
			// The close script is injected before finish, while the web view still exists;
			// onDestroy destroys the controller later.
			contentController.injectJavaScript(WebViewEvent.MRAID_WEB_VIEW_CLOSED.getScript());

			notifyClosed();
			finish();
		}

		@Override
		public void onLoaded(View view) {
			// Each load tells the page it is visible by running webviewDidAppear().
			contentController.injectJavaScript(WebViewEvent.MRAID_WEB_VIEW_SHOWN.getScript());
		}

		@Override
		public void onClicked(URI uri, boolean newWindow) {
			notifyClicked();
		}
	}

	@Override
	public void onBackPressed() {
		// While close is disabled the back key is swallowed; otherwise closing is reported before
		// the default back handling ends the activity.
		if (closeableLayout.isCloseEnabled()) {
			notifyClosed();
			super.onBackPressed();
		}
	}

	/**
	 * Creates the BraroTraActivity, and receives information about the ad to be shown from the intent
	 * used to start this Activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reverses the two-level packing done in start.
		Bundle bundle = getIntent().getBundleExtra(EXTRA_INTERSTITIAL_DATA);
		adData = bundle.getParcelable(EXTRA_INTERSTITIAL_DATA);

		closeableLayout = new CloseableAdLayout(this, new CloseListener() {
			@Override
			public void onClose() {
				notifyClosed();
				finish();
			}
		});

		contentController = new AdContentController(this, adData.html, adData.debug,
				new ActivityWebViewListener());

		closeableLayout.addView(contentController.getView());
		setContentView(closeableLayout);

		// Shown is reported as soon as the content view is set, before the page reports that it
		// has loaded.
		notifyShown();
	}

	@Override
	protected void onDestroy() {
		if (contentController != null) {
			contentController.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (contentController != null) {
			// isFinishing() tells the controller whether this pause is the last one before the
			// activity goes away.
			contentController.pause(isFinishing());
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (contentController != null) {
			contentController.resume();
		}
	}

	/**
	 * Maps each web view event to the JavaScript call that contentController injects into the
	 * page.
	 */
	enum WebViewEvent {
		MRAID_WEB_VIEW_SHOWN("webviewDidAppear();"),
		MRAID_WEB_VIEW_CLOSED("webviewDidClose();");

		private final String script;

		WebViewEvent(String script) {
			this.script = script;
		}

		protected String getScript() {
			return script;
		}
	}
}
