package com.normezo.sdk;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

/**
 * Callback for NormeZo event results and for requests to collect user feedback.
 */
public interface NormeZoOnEventResultListener {

	/**
	 * Called with the result of a NormeZo event.
	 * 
	 * @param event the event type
	 * @param result the result of the event
	 */
	void onNormeZoEventResult(NormeZoEventTypes event, NormeZoEventResult result);
    
	/**
	 * Called when NormeZo asks the user for feedback.
	 *   
	 * @param event NormeZo event that triggered this
	 * @return true if your app will display a feedback dialog
	 */
	boolean onNormeZoUserFeedback(NormeZoEventTypes event);
}
