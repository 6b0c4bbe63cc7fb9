/*
 * Tells JavaScript where this install came from, checking the clipboard first and falling back to
 * the stored install referrer. A matching clipboard entry wins and is erased once read. Otherwise
 * the referrer's utm_campaign value, if present, becomes the tenant id, and the stored referrer is
 * cleared after answering. Each path ends in one callback with a null error and a result map.
 */
package com.seldedex.fingerprint;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class FingerprintHandler extends ReactContextBaseJavaModule {
	/**
	 * Matches a lowercase UUID whose version digit is 1-5 and whose variant digit is 8, 9, a or b,
	 * followed by a colon and any text.
	 */
	private static final String FINGERPRINT_PATTERN = "^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}:.*$";
	private static final String INSTALL_REFERRER_KEY = "utm_campaign";
	private static final String MIMETYPE_TEXT = "text/*";

	private static final String FINGERPRINT_TYPE = "campaign";

	private InstallReferrerProvider referrerProvider;

	public FingerprintHandler(ReactApplicationContext reactContext) {
		super(reactContext);
		referrerProvider = new InstallReferrerProvider(reactContext);
	}

	@ReactMethod
	public void validate(Callback callback) {
		boolean hasClipboard = attemptReadClipboard(callback);
		if (hasClipboard) return;

		String rawQueryString = referrerProvider.getInstallReferrer();
		// Prefixing a dummy URI lets the raw query string be parsed as parameters:
		// "utm_source=x&utm_campaign=abc" gives campaign "abc". A null referrer becomes the text
		// "null", which yields no campaign and match false.
		Uri filteredUri = Uri.parse("file://?" + rawQueryString);
		String campaignVal = filteredUri.getQueryParameter(INSTALL_REFERRER_KEY);

		WritableMap map = Arguments.createMap();
		map.putBoolean("match", campaignVal != null);
		if (campaignVal != null) {
			map.putString("tenantId", campaignVal);
			map.putString("type", FINGERPRINT_TYPE);
		}

		callback.invoke(null, map);
		// Clearing after the callback means a later call finds no referrer and reports no match
		// unless the clipboard supplies one.
		referrerProvider.clearInstallReferrer();
	}

	private boolean attemptReadClipboard(Callback callback) {
		ClipboardManager clipboard = (ClipboardManager) getReactApplicationContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);

		if (!clipboard.hasPrimaryClip()) {
			return false;
		} else if (!(clipboard.getPrimaryClipDescription().hasMimeType(MIMETYPE_TEXT))) {
			return false;
		} else {
			// Gets the clipboard as text.
			ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
			CharSequence txt = item.getText();

			if (txt != null && txt.toString().matches(FINGERPRINT_PATTERN)) {
				// The pattern guarantees a colon, so values has at least two entries; limit -1
				// keeps empty parts, so "id:" gives an empty fingerprintId, and "id:a:b" gives
				// "a".
				String[] values = txt.toString().split(":", -1);

				WritableMap map = Arguments.createMap();
				map.putBoolean("match", true);
				map.putString("type", "clipboard");

				map.putString("tenantId", values[0]);
				map.putString("fingerprintId", values[1]);
				// Clear the clipboard so the fingerprint is only consumed once
				clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));

				callback.invoke(null, map);
				return true;
			}
			return false;
		}
	}

	@Override
	public String getName() {
		return "FingerprintHandler";
	}
}
