/*
 * Stores queued events as SQLite rows, each insert binding a rule id, kind, step id and key. save
 * inserts a row only when exists finds none for the same key and rule id. loadBatch reads a page
 * of rows for a key and is the only place rowId is filled, so deleteAll and saveAll, which bind
 * rowId, need events returned by it. Each database method logs and swallows exceptions and closes
 * its statement or cursor in finally.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

final class QueuedEvent {
	private String key;
	private long ruleId;
	private byte kind;
	private long stepId;
	private long rowId;

	QueuedEvent(final String key, final long ruleId, final byte kind) {
		// Events made with this constructor get step id 0.
		this(key, ruleId, kind, 0);
	}

	QueuedEvent(final String key, final long ruleId, final byte kind,
			final long stepId) {
		this.key = key;
		this.ruleId = ruleId;
		this.kind = kind;
		this.stepId = stepId;
	}

	/**
	 * Does nothing for a null or empty key; otherwise it binds the key and the constant 2 as the
	 * statement's two parameters.
	 */
	static void markSent(final String key) {
		SQLiteStatement stm = null;
		try {
			if (!TextUtils.isEmpty(key)) {
				stm = DatabaseHelper.getInstance().getDatabase()
						.compileStatement(DbConstants.SQL_MARK_QUEUED_EVENTS);
				stm.bindString(1, key);
				stm.bindLong(2, 2L);
				DatabaseHelper.getInstance().execute(stm);
			}
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		} finally {
			DatabaseHelper.getInstance().closeStatement(stm);
		}
	}

	void save() {
		SQLiteStatement stm = null;
		try {
			// exists returns false when its query fails, so a failed check leads to an insert
			// attempt rather than a skip.
			if (!exists()) {
				stm = DatabaseHelper.getInstance().getDatabase()
						.compileStatement(DbConstants.SQL_INSERT_QUEUED_EVENT);
				stm.bindLong(1, ruleId);
				stm.bindLong(2, kind);
				stm.bindLong(3, stepId);
				stm.bindString(4, key);
				DatabaseHelper.getInstance().executeInsert(stm);
			}
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		} finally {
			DatabaseHelper.getInstance().closeStatement(stm);
		}
	}

	private boolean exists() {
		Cursor c = null;
		try {
			c = DatabaseHelper.getInstance().getDatabase().rawQuery(DbConstants.SQL_SELECT_QUEUED_EVENT_EXISTS,
					new String[] { key, String.valueOf(ruleId) });
			// Any matching row counts, and a null cursor counts as none.
			return c != null && c.getCount() > 0;
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		} finally {
			DatabaseHelper.closeCursor(c);
		}
		return false;
	}

	static void deleteAll(final QueuedEvent[] events) {
		SQLiteStatement stm = null;
		try {
			// Null or empty input returns before any transaction is opened.
			if (events == null)
				return;
			if (events.length == 0)
				return;
			// All deletes share one transaction. If any row throws, setTransactionSuccessful is
			// skipped and endTransaction rolls every delete back.
			DatabaseHelper.getInstance().getDatabase().beginTransaction();
			try {
				stm = DatabaseHelper.getInstance().getDatabase()
						.compileStatement(DbConstants.SQL_DELETE_QUEUED_EVENT);
				for (final QueuedEvent event : events) {
					stm.bindLong(1, event.rowId);
					DatabaseHelper.getInstance().executeUpdate(stm, 1);
					stm.clearBindings();
				}
				DatabaseHelper.getInstance().getDatabase().setTransactionSuccessful();
			} finally {
				DatabaseHelper.getInstance().getDatabase().endTransaction();
			}
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		} finally {
			DatabaseHelper.getInstance().closeStatement(stm);
		}
	}

	static QueuedEvent[] loadBatch(final String key, final Integer limit,
			final Integer offset) {
		Cursor c = null;
		try {
			c = DatabaseHelper.getInstance().getDatabase().rawQuery(DbConstants.SQL_SELECT_QUEUED_EVENTS,
					new String[] { key, limit.toString(), offset.toString() });
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				final QueuedEvent[] events = new QueuedEvent[c.getCount()];
				for (int i = 0; !c.isAfterLast(); i++) {
					// Columns are read by position (0 row id, 1 rule id, 2 kind, 3 step id, 4
					// key), so the select must keep that column order.
					final QueuedEvent event = new QueuedEvent(
							DatabaseHelper.getString(c, 4),
							DatabaseHelper.getLong(c, 1),
							(byte) DatabaseHelper.getLong(c, 2),
							DatabaseHelper.getLong(c, 3));
					event.rowId = DatabaseHelper.getLong(c, 0);
					events[i] = event;
					c.moveToNext();
				}
				return events;
			} else
				return new QueuedEvent[0];
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		} finally {
			DatabaseHelper.closeCursor(c);
		}
		return null;
	}

	/**
	 * Returns true for null or empty input and false when anything throws, in which case every
	 * update in the transaction is rolled back. When TRLogger is enabled, the time elapsed since
	 * entry is logged.
	 */
	static boolean saveAll(final QueuedEvent[] events) {
		final long t = SdkUtils.currentTimeMillis();
		boolean success = true;
		SQLiteStatement stm = null;
		try {
			if (events == null)
				return true;
			if (events.length == 0)
				return true;
			DatabaseHelper.getInstance().getDatabase().beginTransaction();
			try {
				stm = DatabaseHelper.getInstance().getDatabase()
						.compileStatement(DbConstants.SQL_UPDATE_QUEUED_EVENT_BY_ID);
				for (final QueuedEvent event : events) {
					// Only rowId is bound; the event's key, kind and step id are not written here.
					stm.bindLong(1, event.rowId);
					DatabaseHelper.getInstance().executeUpdate(stm, 1);
					stm.clearBindings();
				}
				DatabaseHelper.getInstance().getDatabase().setTransactionSuccessful();
			} finally {
				DatabaseHelper.getInstance().getDatabase().endTransaction();
			}
		} catch (Throwable t1) {
			TRLogger.innerErrorLog(t1);
			success = false;
		} finally {
			DatabaseHelper.getInstance().closeStatement(stm);
		}
		if (TRLogger.enabled())
			TRLogger.logTime(
					"[d]-" + QueuedEvent.class.getName(), t);
		return success;
	}

	long getRuleId() {
		return this.ruleId;
	}

	byte getKind() {
		return this.kind;
	}

	long getStepId() {
		return this.stepId;
	}

	void update() {
		SQLiteStatement stm = null;
		try {
			stm = DatabaseHelper.getInstance().getDatabase()
					.compileStatement(DbConstants.SQL_UPDATE_QUEUED_EVENT);
			// Binds kind, stepId, ruleId and key in that order, which must match the statement's
			// placeholders.
			stm.bindLong(1, this.kind);
			stm.bindLong(2, this.stepId);
			stm.bindLong(3, this.ruleId);
			stm.bindString(4, this.key);
			DatabaseHelper.getInstance().executeUpdate(stm, 1);
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		} finally {
			DatabaseHelper.getInstance().closeStatement(stm);
		}
	}
}
