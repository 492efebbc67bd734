/*
 * Constructing the store opens the shared database through DatabaseHelper, and close() closes that
 * helper's connection.
 */
package com.normezo.sdk;

import android.content.Context;

/**
 * A session's hold on the SDK database. Closing it, ten minutes after the last session ended,
 * releases the database connection until the next use reopens it.
 */
final class SessionStore {

	SessionStore(Context context) {
		DatabaseHelper.getInstance().getDatabase();
	}

	void close() {
		DatabaseHelper.getInstance().close();
	}
}
