/*
 * Keeps pending messages as one comma-joined string in the private preferences file "BbMessages"
 * under the key "pending". addMessage reads the stored string, appends to it and writes it back.
 * getMessages treats an absent or empty value as null, and reset clears the value. Every write
 * commits synchronously and reports success as a boolean.
 */
package com.seldedex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public abstract class PendingMessagesUtil {
	private static final String TAG = "PendingMessagesUtil";
	public static final String PREFERENCE_NAME = "BbMessages";
	private static String pendingMsgListKey = "pending";

	public static boolean addMessage(String message, Context context) {
		String messages = getStringFromPreferences(context);
		// The first message is stored alone. Later ones are appended, so adding "b" to a stored
		// "a" gives "a,b".
		if (messages == null) {
			messages = message;
		} else {
			messages = messages + ',' + message;
		}

		Log.d(TAG, "message added to the list");
		return updatePendingList(messages, context);
	}

	/**
	 * @return null in case there are no pending messages
	 */
	public static String getMessages(Context context) {
		String messages = getStringFromPreferences(context);
		// An empty stored string is reported as null, the same as a missing key.
		return (TextUtils.isEmpty(messages) ? null : messages);
	}

	public static boolean reset(Context context) {
		Log.d(TAG, "messages list is reset");
		return updatePendingList(null, context);
	}

	private static boolean updatePendingList(String pendingMessages, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Storing null removes the key, so after a reset the read falls back to its null default.
		editor.putString(pendingMsgListKey, pendingMessages);
		// commit writes synchronously, and a failed write surfaces to callers as false.
		if (!editor.commit()) {
			return false;
		}
		Log.d(TAG, "messages list was successfully edited");
		return true;
	}

	private static String getStringFromPreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return prefs.getString(pendingMsgListKey, null);
	}
}
