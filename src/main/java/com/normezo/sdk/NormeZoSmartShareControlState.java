/*
 * Tracks one smart-share display, shown either as a dialog or as a bar, through its states. Every
 * state change is recorded as a new row in the local database. Each change (trigger, channel
 * chosen, view-all clicked, other states) sets the object's fields inside a task submitted to the
 * SDK core and then calls insertNewStateToDB, so the row holds the fields as that task left them.
 * Static helpers read a session's rows back into instances for statistics, then mark those rows
 * sent or delete them by row id. The object is also Parcelable, writing and reading its fields in
 * one fixed order.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoConfiguration.NormeZoSmartShareItemConfiguration;
import com.normezo.sdk.NormeZoGeneralCons.NormeZoSmartShareState;

/**
 * Instances come from three places: the context constructor for a new display, populateFromCursor
 * for a stored row, and the Parcel constructor for a parcelled copy.
 */
public final class NormeZoSmartShareControlState implements Parcelable {

    /**
     * Smart share shown as a dialog
     */
	static final byte SMART_SHARE_CONTROL_STATE_DIALOG_TYPE = 1;
	
    /**
     * Smart share shown as a bar
     */
	static final byte SMART_SHARE_CONTROL_STATE_BAR_TYPE = 2;

	// generated id of this smart-share display, stored to DB with every state
    private String internalId;

    /**
     * Zero until markAsTriggeredInDB's task runs. It is also one of the inputs to long-URL
     * generation in onChannelSelected.
     */
    long triggerTimestamp;
    
    /**
     * Starts as NONE and is replaced before each row is inserted, so each row records the state
     * that caused it.
     */
    NormeZoSmartShareState state;
    long stateTimestamp;

    /**
     * Refreshed to the SDK's current session key on every changeStateInDB, so later rows can carry
     * a different session than the trigger row.
     */
    String sessionId;

    /**
     * Null when no page could be resolved; stored as NULL in column 6 and as a null string in a
     * parcel.
     */
    CallerInfo triggeredPage;

    /**
     * This field and the four after it are filled only when state is CHANNEL_CHOSEN. Any other
     * state clears them to null or 0, which matches the DB columns 8 to 12 that get values.
     */
    NormeZoEventTypes selectedChannel;
	String triggeredPackageName;
	String url;
	
	long msgId;
	long[] hashtagIds;
	
	
	private byte type;// SMART_SHARE_CONTROL_STATE_DIALOG_TYPE/SMART_SHARE_CONTROL_STATE_BAR_TYPE

	/**
	 * Set only when loading from a cursor row or a parcel; a new instance keeps 0. markAsSent and
	 * delete match rows by this value.
	 */
	private long dbId; // row id in the DB
	
	private String userGeneratedId;
	
	String openedDialogFromSmartShareBarInternalId; // internal id of the smart share bar this dialog was opened from
	
	/**
	 * Starts every tracked field empty, with a fresh random internalId. populateFromCursor
	 * overwrites these with stored values afterwards.
	 */
	NormeZoSmartShareControlState(String sessionId, String userGeneratedId, Context context, byte type) {
		this.sessionId = sessionId;
		this.internalId = SdkUtils.randomUuid();
		this.selectedChannel = null;
		this.triggerTimestamp = 0L;
		this.state = NormeZoSmartShareState.NONE;
		this.stateTimestamp = 0L;
		this.triggeredPage = null;
		this.triggeredPackageName = null;
		this.url = null;
		this.hashtagIds = null;
		this.msgId = 0L;
		this.type = type;
		this.openedDialogFromSmartShareBarInternalId = null;
		
		// A null or empty id falls back to generateUniqueId: the context's class name, or a random
		// UUID when there is no context.
		if (TextUtils.isEmpty(userGeneratedId))
			this.userGeneratedId = generateUniqueId(context);
		else
			this.userGeneratedId = userGeneratedId;
	}

	/**
	 * Stores this state as triggered on the given page
	 * @param context
	 */
	void markAsTriggeredInDB(Context context) {
		// The page is resolved here on the calling thread, so it is the page current at the call,
		// not when the task runs.
		CallerInfo page;
		if (context == null) {
			// without a context, take the page of the activity held by the SDK
			WeakTargetRef<Activity> activityRef = SdkCore.getInstance().getActiveActivity();
			// Null when the SDK holds no active activity, which leads to a NULL page column.
			page = activityRef != null ? activityRef.getPage() : null;
		} else
			page = new CallerInfo(context.getClass());
		final CallerInfo triggeredPage = page;
		
		// The field updates and the insert run together inside one submitted task, so the row
		// reflects exactly these values.
		SdkCore.getInstance().submitTask(new Runnable() {
            public void run() {
		        // mark as ready/opened to user
				triggerTimestamp = SdkUtils.currentTimeMillis();
		        stateTimestamp = SdkUtils.currentTimeMillis();
		        // Triggering resets state to NONE, so the first row of a display always records
		        // NONE.
		        state = NormeZoSmartShareState.NONE;
		        
		        NormeZoSmartShareControlState.this.triggeredPage = triggeredPage;
		        
		        insertNewStateToDB();				
            }
        });		
	}
	
	/**
	 * Binds positions 1 to 14 in the column order of INSERT_SMART_SHARE_STATE. populateFromCursor
	 * reads the same positions as cursor columns 1 to 14, with column 0 holding the row id, so
	 * both must change together. Any exception is logged, and the statement is closed in every
	 * case.
	 */
	final void insertNewStateToDB() {
		SQLiteStatement stmt = null;
		try {
			stmt = DatabaseHelper.getInstance().getDatabase().compileStatement(DbConstants.INSERT_SMART_SHARE_STATE);
			stmt.bindString(1, sessionId);
			stmt.bindString(2, internalId);
			stmt.bindString(3, userGeneratedId);
			stmt.bindLong(4, triggerTimestamp);
			stmt.bindLong(5, state.getId());

			if (triggeredPage != null) {
				stmt.bindString(6, triggeredPage.getName());
			} else {
				stmt.bindNull(6);
			}

			stmt.bindLong(7, stateTimestamp);
			
			// Columns 8 to 12 describe the chosen channel and are filled only for CHANNEL_CHOSEN;
			// every other state writes NULL to all five.
			if (NormeZoSmartShareState.CHANNEL_CHOSEN.equals(state)) {
				if (TextUtils.isEmpty(triggeredPackageName))
					stmt.bindNull(8);
				else
					stmt.bindString(8, triggeredPackageName);
				
				stmt.bindLong(9, selectedChannel.getId());
				
				if (TextUtils.isEmpty(url))
					stmt.bindNull(10);
				else
					stmt.bindString(10, url);
				
				stmt.bindLong(11, msgId);
				
				// A null array, an empty array and an empty comma list all store NULL. Otherwise
				// the string built by toCommaList is stored, and parseLongArray reads it back on
				// load.
				if ((hashtagIds == null) || (hashtagIds.length == 0))
					stmt.bindNull(12);
				else {
					String hashTagsIdsStr = SdkUtils.toCommaList(hashtagIds); 
					if (TextUtils.isEmpty(hashTagsIdsStr))
						stmt.bindNull(12);
					else
						stmt.bindString(12, hashTagsIdsStr);
				}
			} else {
				// no selected channel
				stmt.bindNull(8);
				stmt.bindNull(9);
				stmt.bindNull(10);
				stmt.bindNull(11);
				stmt.bindNull(12);
			}
			
			stmt.bindLong(13, type);
			
			// Column 14 is set only for dialogs opened from a bar's view-all action; any other
			// state change stores NULL.
			if (TextUtils.isEmpty(openedDialogFromSmartShareBarInternalId)) {
				stmt.bindNull(14);
			} else {
				stmt.bindString(14, openedDialogFromSmartShareBarInternalId);
			}			
			
			DatabaseHelper.getInstance().executeInsert(stmt);
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
		finally {
			DatabaseHelper.getInstance().closeStatement(stmt);
		}		
	}
	
	// ================= Updates 
	
	public void changeState(NormeZoSmartShareState state) {
		// Passes no channel, URL or bar id, so the row gets NULL channel columns and a NULL column
		// 14.
		this.changeStateInDB(state, null, null, null);
	}

	/**
	 * Returns the tracked message where the URL got inserted into  
	 * 
	 * @param chosenChannel
	 * @return tracked message or NULL if failed to generate url
	 */
	public String onChannelSelected(final NormeZoSmartShareItemConfiguration chosenChannel) {		
		// The server-side short URL is tried first. Only when it is empty is a long URL built from
		// this display's internalId, trigger time and type.
		String shortUrl = chosenChannel.generateServerSideShortUrlForSharing();
		
		String longUrl = shortUrl;
		
		if (TextUtils.isEmpty(longUrl)) {
			// long url
			longUrl = chosenChannel.generateLongUrlForSharing(
					internalId, triggerTimestamp, type);
		}
		
		// If neither URL could be built, no state change is recorded and null is returned.
		if (TextUtils.isEmpty(longUrl))
			return null;
		else {
	        String trackedMsg = SdkUtils.replaceUrlPlaceholder(chosenChannel.getMsg(), longUrl, chosenChannel.isDefaultMsg);
	        // The URL passed for storage is shortUrl. When the long-URL fallback was used, that
	        // value is empty and column 10 is stored as NULL.
	        changeStateInDB(NormeZoSmartShareState.CHANNEL_CHOSEN, chosenChannel, shortUrl, null);
	        return trackedMsg;
		}	
	}
	
	/**
	 * For dialogs opened from smart-share-bar - will save reference to the smart-share bar instance
	 * @param openedDialogFromSmartShareBarInternalId
	 */
	public void onViewAllShareChannelsSelected(String openedDialogFromSmartShareBarInternalId) {
        // Records the bar's internalId, so a dialog's row can later be linked back to the bar it
        // was opened from.
        changeStateInDB(NormeZoSmartShareState.VIEW_ALL_CHANNELS_CLICKED, null, null, openedDialogFromSmartShareBarInternalId);		
	}
	
    /**
     * Every call appends a new row rather than updating an existing one, so the table holds the
     * display's full state history. The state, timestamp, session and channel fields all change
     * inside the submitted task.
     */
    private void changeStateInDB(
    		final NormeZoSmartShareState state, 
    		final NormeZoSmartShareItemConfiguration channelChosen,
    		final String url,
    		final String openedDialogFromSmartShareBarInternalId) {
    	
        SdkCore.getInstance().submitTask(new Runnable() {
            public void run() {
				NormeZoSmartShareControlState.this.state = state; 
		        stateTimestamp = SdkUtils.currentTimeMillis();
		        sessionId = SdkCore.getInstance().getSessionKey();
		        
		        // CHANNEL_CHOSEN needs a non-null channelChosen; onChannelSelected is the path
		        // that supplies one.
		        if (NormeZoSmartShareState.CHANNEL_CHOSEN.equals(NormeZoSmartShareControlState.this.state)) {
					selectedChannel = channelChosen.getChannelType();
					NormeZoSmartShareControlState.this.triggeredPackageName = channelChosen.getPackageToActivate();
					NormeZoSmartShareControlState.this.url = url;
					NormeZoSmartShareControlState.this.hashtagIds = channelChosen.getHashtagsIds();
					NormeZoSmartShareControlState.this.msgId = channelChosen.getMsgId();	        	
		        } else {
		        	selectedChannel = null;
		        	triggeredPackageName = null;
		        	NormeZoSmartShareControlState.this.url = null;
		        	hashtagIds = null;
		        	msgId = 0L;
		        }
		        
		        // Overwritten on every change, so a bar id passed with VIEW_ALL_CHANNELS_CLICKED
		        // is cleared by the next change that passes null.
		        NormeZoSmartShareControlState.this.openedDialogFromSmartShareBarInternalId = 
		        		openedDialogFromSmartShareBarInternalId;
		        
		        insertNewStateToDB();
            }
        });    	
	}
    
	/**
	 * With a context, the id is the context's class name after stripPrefix, so every display from
	 * the same page class shares it. Without a context, each call gives a new UUID.
	 */
	private String generateUniqueId(Context context) {
		return (context == null) ? SdkUtils.randomUuid() :
				SdkUtils.stripPrefix(context.getClass().getName()); 
	}

	String getInternalId() {
		return internalId;
	}

	long getTriggerTimestamp() {
		return triggerTimestamp;
	}

	long getStateTimestamp() {
		return stateTimestamp;
	}

	NormeZoSmartShareState getState() {
		return state;
	}

	String getSessionId() {
		return sessionId;
	}

	NormeZoEventTypes getSelectedChannel() {
		return selectedChannel;
	}

	CallerInfo getTriggeredPage() {
		return triggeredPage;
	}

	public String getUserGeneratedId() {
		return userGeneratedId;
	}

	String getTriggeredPackageName() {
		return triggeredPackageName;
	}

	String getUrl() {
		return url;
	}

	long getMsgId() {
		return msgId;
	}

	long[] getHashtagIds() {
		return hashtagIds;
	}

	byte getType() {
		return type;
	}

	String getOpenedDialogFromSmartShareBarInternalId() {
		return openedDialogFromSmartShareBarInternalId;
	}

	/*=======================stats related ==============================*/    	
	
	/**
	 * Used to load list of data for statistics
	 * 
	 * @param sessionId
	 * @param minCount
	 * @param maxCount
	 * @return the loaded states, or null on failure
	 */
	static NormeZoSmartShareControlState[] onAnalyticsLoadForSession(String sessionId, Integer minCount, Integer maxCount) {		
		// The query arguments are the session id and the two counts as strings. A null count
		// throws inside the try, which is logged, and the method then returns null.
		Cursor cursor = null;
		try {
			cursor = DatabaseHelper.getInstance().getDatabase().rawQuery(DbConstants.SELECT_SMART_SHARE_STATES, 
					new String[] {sessionId, minCount.toString(), maxCount.toString()});
			
			// No rows gives an empty array rather than null, so callers can tell "no data" (length
			// 0) from failure (null).
			if ((cursor == null) || (cursor.getCount() <= 0))
				return new NormeZoSmartShareControlState[0];
			else {
				cursor.moveToFirst();
				int idx = 0;
				NormeZoSmartShareControlState[] output= 
						new NormeZoSmartShareControlState[cursor.getCount()];
				
				// Fills the array in cursor order, one slot per row, so idx ends equal to
				// getCount.
				while (!cursor.isAfterLast()) {
					output[idx++] = populateFromCursor(cursor);
					cursor.moveToNext();
				}
				
				return output;
			}			
			
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
		finally {
			DatabaseHelper.closeCursor(cursor);
		}				
		
		return null;
	}
	
	/**
	 * Goes through the normal constructor with a null context, then overwrites its random
	 * internalId and other fields with stored columns. If column 3 is empty, the user id becomes a
	 * new random UUID.
	 */
	private static NormeZoSmartShareControlState populateFromCursor(Cursor cursor) {
		NormeZoSmartShareControlState output = 
			new NormeZoSmartShareControlState(
				DatabaseHelper.getString(cursor, 1), 
				DatabaseHelper.getString(cursor, 3), 
				null, 
				DatabaseHelper.getByte(cursor, 13));
		
		output.dbId = DatabaseHelper.getLong(cursor, 0);
		output.internalId = DatabaseHelper.getString(cursor, 2);
		output.triggerTimestamp = 
				DatabaseHelper.getLong(cursor, 4);
		// Column 5 holds the state id written by insertNewStateToDB; it is narrowed to a byte for
		// getById.
		output.state = NormeZoSmartShareState.getById((byte)
														DatabaseHelper.getInt(cursor, 5));
		
		output.triggeredPage = 
					DatabaseHelper.getString(cursor, 6) == null ?
					null :
					new CallerInfo(DatabaseHelper.getString(cursor, 6));		
		
		output.stateTimestamp = 
			DatabaseHelper.getLong(cursor, 7);
		
		output.triggeredPackageName = 
			DatabaseHelper.getString(cursor, 8);
		
		// Column 9 is NULL for states other than CHANNEL_CHOSEN. Any id that isValidType rejects
		// becomes a null channel.
		int channel = DatabaseHelper.getInt(cursor, 9);
		if (NormeZoEventTypes.isValidType(channel)) {
			output.selectedChannel = NormeZoEventTypes.getById(channel);
		} else
			output.selectedChannel = null;
		
		output.url = DatabaseHelper.getString(cursor, 10);
		output.msgId = DatabaseHelper.getLong(cursor, 11);
		
		output.hashtagIds = SdkUtils.parseLongArray(
				DatabaseHelper.getString(cursor, 12));
		
		output.openedDialogFromSmartShareBarInternalId = 
				DatabaseHelper.getString(cursor, 14);
		
		return output;
	}

	/**
	 * Marks the given states as sent in the DB
	 * 
	 * @param states
	 */
	static void markAsSent(NormeZoSmartShareControlState[] states) {
		// Nothing to update for a null or empty array.
		if ((states == null) || (states.length == 0)) {
			DatabaseHelper.getInstance().closeStatement(null);
			return;
		}
		else {
			SQLiteStatement stmt = null;
			try {					
				// All updates share one transaction. setTransactionSuccessful is reached only if
				// every row update succeeds; a throw skips it, endTransaction rolls back every
				// update, and the error is logged.
				DatabaseHelper.getInstance().getDatabase().beginTransaction();
				try {
					stmt = DatabaseHelper.getInstance().getDatabase().compileStatement(DbConstants.UPDATE_SMART_SHARE_STATE_SENT);
					for (NormeZoSmartShareControlState curr : states) {
						// column at index 1
						stmt.bindLong(1, curr.dbId);
						DatabaseHelper.getInstance().executeUpdateDelete(stmt, 1);						
						// Clears the bound id before the next loop pass reuses the compiled
						// statement.
						stmt.clearBindings();						
					}					
					DatabaseHelper.getInstance().getDatabase().setTransactionSuccessful();
				} finally {
					// upon finally block the transaction is ended. On failure transaction is rolled back.
					DatabaseHelper.getInstance().getDatabase().endTransaction();
				}
			} catch (Throwable t) {
				TRLogger.innerErrorLog(t);
			} finally {
				DatabaseHelper.getInstance().closeStatement(stmt);
			}
		}
	}

	/**
	 * Deletes the given states from the DB
	 * @param smartShareToDelete
	 * @return false if the transaction could not be started or ended
	 */
	static boolean delete(NormeZoSmartShareControlState[] smartShareToDelete) {
		// Errors during the per-row deletes are logged and roll the transaction back, but leave
		// result true. Result turns false only when a throw reaches the outer catch, for example
		// from beginTransaction or endTransaction.
		boolean result = true;
	    long start = SdkUtils.currentTimeMillis();
		if ((smartShareToDelete != null) && (smartShareToDelete.length > 0)){
			// remove the data from database
			SQLiteStatement stmt = null;
			
			try {
				DatabaseHelper.getInstance().getDatabase().beginTransaction();
				
				try {
					stmt = DatabaseHelper.getInstance().getDatabase().compileStatement(DbConstants.DELETE_SMART_SHARE_STATE);
					for (NormeZoSmartShareControlState curr : smartShareToDelete) {
						// column at index 1
						stmt.bindLong(1, curr.dbId);
						DatabaseHelper.getInstance().executeUpdateDelete(stmt, 1);						
						stmt.clearBindings();
					}
			
					DatabaseHelper.getInstance().getDatabase().setTransactionSuccessful();
				} catch (Throwable t) {
					TRLogger.innerErrorLog(t);
				} finally {
					// upon finally block the transaction is ended. On failure transaction is rolled back.
					DatabaseHelper.getInstance().getDatabase().endTransaction();			
				}
			} catch (Throwable t) {
				TRLogger.innerErrorLog(t);
				result = false;
			} finally {
				DatabaseHelper.getInstance().closeStatement(stmt);
			}
		} else { 
			DatabaseHelper.getInstance().closeStatement(null);
			// A null or empty array returns true without opening a transaction and without the
			// timing log.
			return true;
		}
		
		// Logs the time elapsed since start, only when logging is enabled.
		if (TRLogger.enabled())
			TRLogger.logTime("[d]-" + NormeZoSmartShareControlState.class.getName(), start);
		
		return result;		
	}

	
	// ================Parceling API ================================
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor field for field; a
		// change to one side alone misreads every field after it.
		dest.writeLong(dbId);
		dest.writeString(internalId);	
		dest.writeString(userGeneratedId);
		dest.writeByte(type);
		dest.writeLong(triggerTimestamp);
		dest.writeLong(stateTimestamp);
		// The state is written as its byte id and restored with getById.
		dest.writeByte(state.getId());
		dest.writeString(sessionId);
		
		// A null page is written as a null string; the reader treats null or empty as no page.
		if (triggeredPage == null)
			dest.writeString(null);
		else {
			dest.writeString(triggeredPage.getName());
		}
	
		// A null channel is written as 0. On read, that 0 becomes null only because isValidType
		// decides it is invalid.
		if (selectedChannel == null)
			dest.writeInt(0);
		else
			dest.writeInt(selectedChannel.getId());		
		
		dest.writeString(this.triggeredPackageName);
		
		dest.writeString(this.url);
		
		// Android writes a null array so that createLongArray returns null, so a missing hashtag
		// list round-trips as null.
		dest.writeLongArray(this.hashtagIds);
		
		dest.writeLong(this.msgId);
		
		dest.writeString(this.openedDialogFromSmartShareBarInternalId);
	}
	
	/**
     * Creates instances from a Parcel.
     */
    public static final Parcelable.Creator<NormeZoSmartShareControlState> CREATOR
            = new Parcelable.Creator<NormeZoSmartShareControlState>() {
        @Override
        public NormeZoSmartShareControlState createFromParcel(Parcel in) {
            return new NormeZoSmartShareControlState(in);
        }

        @Override
        public NormeZoSmartShareControlState[] newArray(int size) {
            return new NormeZoSmartShareControlState[size];
        }
    };
    
    /**
     * Not public c'tor
     * @param in
     */
    NormeZoSmartShareControlState(Parcel in) {    
    	this.dbId = in.readLong();
    	this.internalId = in.readString();    	
		this.userGeneratedId = in.readString();
		this.type = in.readByte();
		this.triggerTimestamp = in.readLong();
		this.stateTimestamp = in.readLong();
		// The state byte written by writeToParcel is mapped back to the enum here.
		this.state = NormeZoSmartShareState.getById(in.readByte());
		this.sessionId = in.readString();
		
		String pageStr = in.readString();
		if (TextUtils.isEmpty(pageStr))
			this.triggeredPage = null;
		else
			this.triggeredPage = new CallerInfo(pageStr);
		
		int channel = in.readInt();
		if (NormeZoEventTypes.isValidType(channel)) {
			selectedChannel = NormeZoEventTypes.getById(channel);
		} else
			selectedChannel = null;
		
		this.triggeredPackageName = in.readString();
		
		this.url = in.readString();
		
		// createLongArray already reads the whole array written by writeLongArray
		this.hashtagIds = in.createLongArray();
		
		this.msgId = in.readLong();
		
		this.openedDialogFromSmartShareBarInternalId = in.readString();
    }
}
