package com.normezo.sdk;

/**
 * The SDK's tables and statements. Every value is bound as a parameter, in the order the
 * callers bind it.
 */
final class DbConstants {

	static final String[] CREATE_TABLES = {
		// a rule's progress in a session: "timestamp" holds the rule id, "sequence" the step id
		"CREATE TABLE queued_events (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, kind INTEGER,"
				+ " sequence INTEGER, key TEXT, sent INTEGER DEFAULT 0)",
		"CREATE TABLE smart_share_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, internal_id TEXT,"
				+ " user_id TEXT, trigger_time INTEGER, state INTEGER, page TEXT, state_time INTEGER, package TEXT,"
				+ " channel INTEGER, url TEXT, msg_id INTEGER, hashtags TEXT, type INTEGER, bar_id TEXT, sent INTEGER DEFAULT 0)",
		"CREATE TABLE reports (_id INTEGER PRIMARY KEY AUTOINCREMENT, device_id TEXT, type INTEGER, data TEXT)",
		"CREATE TABLE rule_store (slot INTEGER PRIMARY KEY, locale TEXT, content TEXT)",
	};

	// queued events; a marked row no longer blocks a new row for the same rule and session
	static final String SQL_MARK_QUEUED_EVENTS = "UPDATE queued_events SET sent = 1 WHERE key = ? AND kind = ?";
	static final String SQL_INSERT_QUEUED_EVENT = "INSERT INTO queued_events (timestamp, kind, sequence, key) VALUES (?, ?, ?, ?)";
	static final String SQL_SELECT_QUEUED_EVENT_EXISTS = "SELECT 1 FROM queued_events WHERE key = ? AND timestamp = ? AND sent = 0";
	static final String SQL_DELETE_QUEUED_EVENT = "DELETE FROM queued_events WHERE _id = ?";
	// the key is a LIKE pattern, so one device's sessions can be read together
	static final String SQL_SELECT_QUEUED_EVENTS = "SELECT _id, timestamp, kind, sequence, key FROM queued_events"
			+ " WHERE key LIKE ? ORDER BY _id LIMIT ? OFFSET ?";
	static final String SQL_UPDATE_QUEUED_EVENT_BY_ID = "UPDATE queued_events SET sent = 1 WHERE _id = ?";
	static final String SQL_UPDATE_QUEUED_EVENT = "UPDATE queued_events SET kind = ?, sequence = ? WHERE timestamp = ? AND key = ?";

	// smart share states; the session id of the select is a LIKE pattern, then offset and count
	static final String INSERT_SMART_SHARE_STATE = "INSERT INTO smart_share_states (session_id, internal_id, user_id,"
			+ " trigger_time, state, page, state_time, package, channel, url, msg_id, hashtags, type, bar_id)"
			+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	static final String SELECT_SMART_SHARE_STATES = "SELECT _id, session_id, internal_id, user_id, trigger_time, state,"
			+ " page, state_time, package, channel, url, msg_id, hashtags, type, bar_id FROM smart_share_states"
			+ " WHERE session_id LIKE ? ORDER BY _id LIMIT ?, ?";
	static final String UPDATE_SMART_SHARE_STATE_SENT = "UPDATE smart_share_states SET sent = 1 WHERE _id = ?";
	static final String DELETE_SMART_SHARE_STATE = "DELETE FROM smart_share_states WHERE _id = ?";

	// recorded events by device id and report type
	static final String INSERT_REPORT = "INSERT INTO reports (device_id, type, data) VALUES (?, ?, ?)";
	static final String SELECT_REPORTS = "SELECT _id, data FROM reports WHERE device_id = ? AND type = ? ORDER BY _id LIMIT 500";

	// rule store slots
	static final String SELECT_RULE_STORE = "SELECT locale, content FROM rule_store WHERE slot = ?";
	static final String SAVE_RULE_STORE = "INSERT OR REPLACE INTO rule_store (slot, locale, content) VALUES (?, ?, ?)";
	static final String DELETE_RULE_STORE = "DELETE FROM rule_store WHERE slot = ?";
}
