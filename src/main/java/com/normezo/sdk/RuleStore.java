/*
 * Persists one server answer per slot in the SDK database, together with the locale it was fetched
 * for, so a cached answer can be reused only while the locale still matches.
 */
package com.normezo.sdk;

import android.database.Cursor;

/**
 * The server's last answer, kept by slot with the locale it was asked for: 1 rules, 2 page
 * configurations ("A"), 3 caps ("B"), 4 campaigns ("C"), 5 smart share configuration ("K").
 */
final class RuleStore {

	private final String locale;
	private final String content;

	private RuleStore(String locale, String content) {
		this.locale = locale;
		this.content = content;
	}

	/**
	 * Null when the slot is empty.
	 */
	static RuleStore load(byte slot) {
		// The slot is bound as a text argument, and the first row's first two columns are read as
		// locale and content.
		Cursor c = DatabaseHelper.getInstance().getDatabase().rawQuery(DbConstants.SELECT_RULE_STORE,
				new String[] { String.valueOf(slot) });
		try {
			return c.moveToFirst() ? new RuleStore(c.getString(0), c.getString(1)) : null;
		} finally {
			// Closed in finally so that a failing read does not leak the cursor.
			DatabaseHelper.closeCursor(c);
		}
	}

	static void save(String content, byte slot, String locale) {
		DatabaseHelper.getInstance().getDatabase().execSQL(DbConstants.SAVE_RULE_STORE, new Object[] { slot, locale, content });
	}

	static void remove(byte slot) {
		DatabaseHelper.getInstance().getDatabase().execSQL(DbConstants.DELETE_RULE_STORE, new Object[] { slot });
	}

	boolean isForLocale(String locale) {
		// Exact match: a store saved for "en_US" is not for "en", and a null saved locale matches
		// nothing.
		return this.locale != null && this.locale.equals(locale);
	}

	String getContent() {
		return content;
	}
}
